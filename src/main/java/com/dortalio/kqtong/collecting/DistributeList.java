/*
 * Shows a paged, filterable list of client points inside the main activity. Each page is read from
 * the local PointDao using a condition built from the search box, the line spinner, the filter
 * fields held by customMain and the last known coordinates. A location is requested by starting a
 * service and polling the application's currentLocation on a worker thread; the Handler then shows
 * the address and reloads the list. Loads run on AsyncTasks: pageIndex and isChange decide whether
 * a result replaces or extends pointList, and loadGeneration drops stale results. Opening a point
 * first counts un-uploaded visits, then moves the PointContent observer to that point's URI so the
 * row refreshes when the visit ends, while VisitContent2 stamps the visit and starts an upload.
 */
package com.dortalio.kqtong.collecting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.dao.PointDao;
import com.dortalio.dao.VisitDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.dto.FindPointCondition;
import com.dortalio.dto.NoUpVisitDaily;
import com.dortalio.entity.Header;
import com.dortalio.entity.Line;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.rest.UpVisitDataActivity;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.kqtong.service.UpVisitDataService;
import com.dortalio.myview.XListView;
import com.dortalio.myview.XListView.IXListViewListener;
import com.dortalio.pojo.Step;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData3;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Built entirely in the constructor and then driven from outside through getView, onPageSelected
 * and reviceNewIntent. It is also the click listener for list rows, since the adapter receives
 * this object; those row views carry either a row index or a Point as their tag, and onClick reads
 * that tag by view id.
 */
public class DistributeList implements OnClickListener, OnPageChangeListener {

    public MainActivity activity;
    OPCAplication opcApplication;
    public PointContent pointContent;
    /**
     * Registered once in findView on the visit-step status URI and never moved, unlike
     * pointContent, which follows whichever point was opened last.
     */
    public VisitContent2 ob; // 用于监听 是否有保存的拜访数据
    View view;
    CustomMain customMain;
    XListView listView;
    EditText edit;
    Button manager, add, search, choice;
    Spinner spinner;
    TextView title;
    TextView addressText;
    ImageView addr;
    ProgressBar locationBar;
    LinearLayout location_LinearLayout;
    /**
     * Set on each row click and read by reviceNewIntent("delete"), which removes the row at this
     * index from pointList.
     */
    int lastVisitPointIndex; // 上次点击的客户在列表中的位置
    /**
     * Null until a visit is opened. Both observers key off it, so before the first visit neither
     * one updates anything.
     */
    String lastVisitPointId; // id of the point last opened
    SharedPreferences pre;

    ClientManageAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced. Pages are appended to it unless isChange asks for a fresh start.
     */
    ArrayList<Point> pointList = new ArrayList<Point>();
    /**
     * Kept in the same order as the spinner labels in mylist, shifted by one, because mylist has
     * "全部" at position 0 and lineList has no entry for it.
     */
    List<Line> lineList = new ArrayList<Line>();
    PointDao pointDao;

    /**
     * Number of pages already shown, counted from zero. The request asks for page pageIndex + 1.
     * For example, after two loads that both returned rows pageIndex is 2 and the next load asks
     * for page "3".
     */
    int pageIndex = 0;
    /**
     * Incremented by each getData call. A finishing load applies its result only if no later load
     * has started since, so an older, slower query cannot overwrite a newer one.
     */
    int loadGeneration = 0;
    /**
     * True means the next finished load replaces pointList instead of appending to it; getData
     * clears it after applying a result.
     */
    boolean isChange = false;
    boolean isFirst = true;
    List<String> mylist;
    VisitDao visitDao;
    /**
     * Recomputed from the visit status of loaded points. It is reset only when the list is
     * replaced, so an appended page can set it but never clear it.
     */
    boolean isExitsVisiting = false; // 是否有 客户拜访中的客户
    String searchText;

    /*
     * 当前地点是否是最新的
     */
    boolean isUpdateLocation = false;

    /*
     * 经过轮询 获取 百度地址与google地址
     */
    CurrentLocation currentLocation;

    /*
     * 百度坐标 获取
     */
    String bdLat, bdLon;

    /**
     * Handles two kinds of message on the thread that built this object. what 10 comes from the
     * location-polling thread in getAddress. Every other value, in practice 11 from a row click,
     * carries the count of un-uploaded visits in arg1 and the clicked row index in arg2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                if (msg.what == 10) {

                    // Turns the polled location into the address text to display. The text "重试"
                    // marks an unusable result, so only other non-null text triggers a
                    // distance-aware reload of the first page.
                    String result = Parsent
                            .compareBDGD(currentLocation);

                    if (currentLocation != null) {
                        // Coordinates are kept as strings because FindPointCondition takes them
                        // that way. Appending "" converts the numeric getters.
                        bdLat = currentLocation.getBdLat() + "";
                        bdLon = currentLocation.getBdLon() + "";
                        locationBar.setVisibility(View.GONE);
                        addr.setVisibility(View.VISIBLE);
                        addressText.setText(result);
                        if (result != null && !result.equals("重试")) {// 定位有数据 执行方法
                            isUpdateLocation = true;
                            pageIndex = 0;
                            isChange = true;
                            getData();
                        }
                    }
                } else {
                    // clickpointIndex is stored in a field so that the dialog's "继续拜访" button can
                    // still find the row later, after the message has been handled.
                    int countNum = msg.arg1;
                    clickpointIndex = msg.arg2;
                    // More than four, so five or more un-uploaded visits, shows the upload prompt
                    // instead of opening the visit.
                    if (countNum > 4) {
                        showDialog();
                    } else {
                        Point p = pointList.get(clickpointIndex);

                        // Unregistering first keeps pointContent registered on at most one point
                        // URI. Re-registering with this point's id means only changes to the
                        // opened point reach PointContent.
                        activity.getContentResolver().unregisterContentObserver(
                                pointContent);
                        activity.getContentResolver().registerContentObserver(
                                Uri.parse("content://com.dortalio.opc/point/"
                                        + p.getId()), false, pointContent);

                        Intent intent3 = new Intent(activity,
                                VisitStepActivity.class);
                        intent3.putExtra("Activity", "DistributeListActivity");
                        // The current search text is stored on the application before leaving the
                        // page.
                        opcApplication.searchText = edit.getText().toString();

                        activity.startActivity(intent3);

                        // Preferences are fetched lazily on the first opened visit and kept in the
                        // field afterwards.
                        if (pre == null) {
                            pre = activity.getSharedPreferences(
                                    "CurrentPointId", Context.MODE_PRIVATE);
                        }
                        pre.edit().putString("CurrentPointId", p.getId())
                                .commit();
                        // lastVisitPointId is what PointContent and VisitContent2 use to decide
                        // which point to refresh or stamp when the visit activity changes data.
                        lastVisitPointId = p.getId();
                        opcApplication.currentPointId = p.getId();
                        opcApplication.visitEntry = "DistributeListActivity";
                        activity.overridePendingTransition(
                                android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }
                }
            }
        }
    };

    /**
     * The order of calls matters. findView creates the views that setListener wires up. initData
     * creates pointDao before getLines uses it on a background thread. getAddress needs the
     * location views to exist.
     */
    public DistributeList(MainActivity activity, CustomMain customMain) {
        this.activity = activity;
        this.customMain = customMain;
        opcApplication = activity.opcAplication;
        findView();
        setListener();
        initData();
        getAddress();// 定位 启动service

    }

    public void findView() {
        // Created here but registered only when a point is opened, from the Handler or from the
        // dialog's continue button.
        pointContent = new PointContent(new Handler());
        view = activity.getLayoutInflater().inflate(
                R.layout.position_distibuting_page1, null);
        listView = (XListView) view
                .findViewById(R.id.position_distribute_listView);
        manager = (Button) view.findViewById(R.id.position_distribute_manager);
        add = (Button) view.findViewById(R.id.position_distribute_add);
        search = (Button) view.findViewById(R.id.position_distribute_search);
        edit = (EditText) view.findViewById(R.id.position_distribute_edittext);
        choice = (Button) view
                .findViewById(R.id.position_distribute_choicepage1);
        spinner = (Spinner) view.findViewById(R.id.unvisit_top_query_spinner);
        title = (TextView) view.findViewById(R.id.main_title);

        addressText = (TextView) view
                .findViewById(R.id.distribute_top_location_value);

        addr = (ImageView) view
                .findViewById(R.id.distribute_top_location_addr);
        locationBar = (ProgressBar) view
                .findViewById(R.id.distribute_top_location_bar);

        location_LinearLayout = (LinearLayout) view
                .findViewById(R.id.distribute_top_location_LinearLayout);

        ob = new VisitContent2(new Handler()); // 用于监听 拜访步骤的拜访状态
        activity.getContentResolver().registerContentObserver(
                Uri.parse("content://com.dortalio.opc/visitstep/status"), false,
                ob); // 监听拜访步骤中 数据修改状态变化
    }

    /**
     * Fills the title from customMain, starts loading the line list for the spinner, and enables
     * pull-to-load-more on the list.
     */
    public void initData() {
        pointDao = new PointDao(opcApplication);
        edit.setText(searchText);
        title.setText(customMain.title);
        getLines();
        listView.setPullLoadEnable(true);
        listView.setPullLoadEnable(true);
    }

    /**
     * Shows the progress bar in place of the address icon, starts the location service, and waits
     * for its result on a separate thread so the UI thread is not blocked.
     */
    private void getAddress() {
        addressText.setText("");
        locationBar.setVisibility(View.VISIBLE);
        addr.setVisibility(View.GONE);

        Intent intent = new Intent(activity, RequestCurrentLocation.class);
        activity.startService(intent);

        // Checks every 200 ms whether the application's currentLocation reports isOver. After 121
        // sleeps, about 24 seconds, it gives up and uses an empty CurrentLocation flagged as timed
        // out.
        new Thread() {
            @Override
            public void run() {
                try {
                    boolean isTimeOut = false;
                    int count = 0;
                    while (true) {
                        if (opcApplication.currentLocation != null
                                && opcApplication.currentLocation.isOver) {
                            break;
                        }
                        Thread.sleep(200);
                        count++;
                        if (count > 120) {
                            isTimeOut = true;
                            break;
                        }
                    }

                    if (isTimeOut) {
                        currentLocation = new CurrentLocation();
                        currentLocation.setTimeOut(isTimeOut);
                    } else {
                        currentLocation = opcApplication.currentLocation;
                    }
                    // Clearing the shared slot makes the next getAddress wait for a new result
                    // instead of reusing this one.
                    opcApplication.currentLocation = null;

                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    opcApplication.currentLocation = null;
                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }

            }
        }.start();
    }

    public void setListener() {
        edit.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of Enter, so one press reloads once. Returning false
                // leaves the key event to the default handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // The reload happens only when the input method reports itself active;
                    // otherwise pressing Enter does nothing here.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        pageIndex = 0;
                        isChange = true;
                        isUpdateLocation = true;
                        getData();

                    }

                }
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 is the "全部" entry, so other positions map to lineList one lower. For
                // example, position 3 selects lineList.get(2); position 0 clears the line filter
                // and forces ordering by distance.
                if (position > 0) {
                    vistLineId = lineList.get(position - 1).getLineId();
                } else {
                    vistLineId = "";
                    customMain.orderType = "distance";
                }
                pageIndex = 0;
                isChange = true;
                isUpdateLocation = true;
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        add.setOnClickListener(this);
        choice.setOnClickListener(this);
        manager.setOnClickListener(this);
        search.setOnClickListener(this);
        location_LinearLayout.setOnClickListener(this);

        // Pull-down goes to the server through refreshFromServer. Load-more calls getData with
        // isChange still false, so it appends the page after pageIndex.
        listView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                refreshFromServer();
            }

            @Override
            public void onLoadMore() {

                getData();
            }
        });
    }

    /**
     * Passed to the query as the weekDay condition. An empty string means no line filter, and
     * onClick also uses it to decide whether to offer the sequence ordering option.
     */
    String vistLineId = "";

    /**
     * Builds the spinner labels and a matching Line order off the UI thread, then swaps both lists
     * in together in onPostExecute.
     */
    public void getLines() {

        new AsyncTask<Void, Void, Void>() {
            List<Line> newLines;
            List<String> newNames;

            @Override
            protected Void doInBackground(Void... params) {
                List<Line> lineList = pointDao.getAllLine(Header.getInstance(
                        opcApplication).getEmployeeId());
                List<String> list = new ArrayList<String>();
                // Each name is written at the index its Line has in the DAO result.
                String[] array = new String[lineList.size()];
                for (final Line line : lineList) {
                    array[lineList.indexOf(line)] = line.getLine();
                }
                // Names are sorted with the Chinese collator, so the order follows Chinese
                // collation rather than raw character codes.
                Comparator com = Collator.getInstance(Locale.CHINA);
                Arrays.sort(array, com);
                List<String> arry = Arrays.asList(array);
                List<String> mylist = new ArrayList<String>();
                mylist.addAll(arry);

                Line lineSelect = null;

                // Moves each matching Line to the end in sorted-name order, so lineList ends up in
                // the same order as mylist. For example, lines [B, A] sort to names [A, B]; moving
                // A gives [B, A], then moving B gives [A, B].
                for (String string : mylist) {
                    for (Line line2 : lineList) {
                        if (string.equals(line2.getLine())) {
                            lineSelect = line2;
                            break;
                        }
                    }
                    lineList.remove(lineSelect);
                    lineList.add(lineSelect);
                }

                // The "全部" label is added only after sorting, so it always stays at position 0.
                mylist.add(0, "全部");
                newLines = lineList;
                newNames = mylist;

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The lists the spinner reads are swapped in here, on the UI thread.
                lineList = newLines;
                mylist = newNames;
                initSpinner();
            }

        }.execute();

    }

    /**
     * The closed spinner uses opc_spinner_item_bg through ArrayAdapter, while each drop-down row
     * is inflated from opc_spinner_item and filled from mylist at the same position.
     */
    private void initSpinner() {
        final ArrayAdapter adapter = new ArrayAdapter<String>(activity,
                R.layout.opc_spinner_item_bg, mylist) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                if (convertView == null)
                    convertView = activity.getLayoutInflater().inflate(
                            R.layout.opc_spinner_item, null);
                TextView label = (TextView) convertView
                        .findViewById(R.id.opc_spinner_item_name);

                label.setText(mylist.get(position));
                return convertView;
            }
        };

        spinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.position_distribute_choicepage1:
                closeInputMethod();

                activity.bottomLinearLayout.setVisibility(View.INVISIBLE);
                // The sequence option views, radioSeq and seqtv, are shown only when a line is
                // selected. When the order type is distance, the distance radio is checked before
                // the filter page is shown.
                if (vistLineId.equals("")) {
                    customMain.d2.radioSeq.setVisibility(View.GONE);
                    customMain.d2.seqtv.setVisibility(View.GONE);
                } else {
                    customMain.d2.radioSeq
                            .setVisibility(View.VISIBLE);
                    customMain.d2.seqtv.setVisibility(View.VISIBLE);
                }

                if (customMain.orderType.equals("distance")) {
                    customMain.d2.radioSeq.setChecked(false);
                    customMain.d2.radioDistance.setChecked(true);
                }
                // Page 1 of the pager is the filter page; the main bottom bar is hidden while it
                // is open.
                customMain.mPager.setCurrentItem(1);
                break;
            case R.id.position_distribute_search:
                // Search restarts from the first page, replaces the list and asks for distances to
                // be recomputed.
                pageIndex = 0;
                isChange = true;
                isFirst = true;
                isUpdateLocation = true;
                getData();
                break;
            case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
                // 正在拜访页面程序跳转
                final int pointIndex = (Integer) v.getTag();
                lastVisitPointIndex = pointIndex;

                new Thread() {
                    @Override
                    public void run() {
                        if (visitDao == null) {
                            visitDao = new VisitDao(opcApplication);
                        }
                        List<NoUpVisitDaily> list = visitDao
                                .getNoUpVisitDataCount(Header.getInstance(
                                        opcApplication).getEmployeeId());
                        Message mes = new Message();
                        mes.what = 11;
                        mes.arg1 = list.size();
                        mes.arg2 = lastVisitPointIndex;
                        handler.sendMessage(mes);
                    }
                }.start();

                break;
            case R.id.collecting_clicentmanage_listviewitem_route:
                // For the route button the tag is the Point itself, not an index.
                Point p = (Point) v.getTag();
                Intent i = new Intent(activity, RoutePlanActivity.class);
                // Start extras are added only once a location has been polled; otherwise only the
                // destination is passed.
                if (currentLocation != null) {
                    i.putExtra("FromCity", currentLocation.getBdCity());
                    i.putExtra("FromLat", currentLocation.getBdLat() + "");
                    i.putExtra("FromLon", currentLocation.getBdLon() + "");
                    i.putExtra("FromAddress", currentLocation.getBdAddress());
                }
                i.putExtra("ToCity", p.getCity());
                i.putExtra("ToLat", p.getLatitude());
                i.putExtra("ToLon", p.getLongitude());
                i.putExtra("ToAddress", p.getAddress());
                activity.startActivity(i);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.collecting_clicentmanage_listviewitem_tel:
                // For the phone button the tag is the row index into pointList.
                int index = (Integer) v.getTag();

                String telNum = pointList.get(index).getTelePhone();

                // A null or empty number places no call.
                if (telNum != null && !telNum.equals("")) {
                    Intent intenttel = new Intent(
                            Intent.ACTION_CALL,
                            Uri.parse("tel:" + telNum));// 得用Uri.parse这个方法加个"tel:"否则不会去拨打电话
                    activity.startActivity(intenttel);// 开始呼叫；
                }
                break;
            case R.id.position_distribute_add:
                Intent intent4 = new Intent(activity, ClientAddActivity.class);
                intent4.putExtra("Activity", "DistributeList");

                activity.startActivity(intent4);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.position_distribute_manager:
                Intent intentHzfx = new Intent(activity,
                        CollectionMainActivity.class);
                activity.startActivity(intentHzfx);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.distribute_top_location_LinearLayout:// 地理位置定位
                getAddress();
                break;
        }
    }

    /**
     * Queries one page of 20 points for the current filters and merges it into pointList on the UI
     * thread.
     */
    public void getData() {
        // The generation is captured before the task starts, so onPostExecute can compare it with
        // the newest value.
        final int generation = ++loadGeneration;
        new AsyncTask<Void, Void, List<Point>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Point> doInBackground(Void... params) {
                FindPointCondition condition = new FindPointCondition();
                condition.setEmployeeId(Header.getInstance(opcApplication)
                        .getEmployeeId());
                // pageIndex counts from zero while the request counts from one, so a fresh list
                // (pageIndex 0) asks for page "1".
                condition.setPageIndex((pageIndex + 1) + "");
                condition.setPageSize("20");
                condition.setSearchText(edit.getText().toString().trim());
                condition.setChannelId(customMain.channelId);
                condition.setStatusId(customMain.statusId);
                condition.setAbcId(customMain.abcId);
                condition.setFrom(customMain.from);
                condition.setTo(customMain.to);
                condition.setProvice(customMain.provice);
                condition.setCity(customMain.city);
                condition.setCounty(customMain.county);
                condition.setWeekDay(vistLineId);
                // isUpdateLocation asks the DAO to recompute distances from bdLat and bdLon. It
                // stays true until a current load applies its result.
                condition.setUpdateDistance(isUpdateLocation);
                condition.setCurrentLat(bdLat);
                condition.setCurrentLon(bdLon);
                condition.setOrderType(customMain.orderType);

                List<Point> list = pointDao.findPointList(condition);

                // On a fresh list the visiting flag starts false; any loaded point whose status
                // contains "拜访中" sets it to true.
                if (isChange) {
                    isExitsVisiting = false;
                }
                for (Point p : list) {
                    if (p.getVisitStatus() != null
                            && p.getVisitStatus().contains("拜访中")) {
                        isExitsVisiting = true;
                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<Point> list) {
                // Only the most recently started load applies its result.
                if (generation != loadGeneration) {
                    return;
                }
                // Cleared only after a current load has applied its result, so the flag is not
                // lost to a load that was superseded.
                isUpdateLocation = false;
                if (isChange) {
                    pointList.clear();
                }

                // An empty page leaves pageIndex unchanged, so the next load-more asks for the
                // same page again.
                if (list != null && list.size() > 0) {
                    pointList.addAll(list);
                    pageIndex++;
                }
                isChange = false;
                updateListView();
            }

        }.execute();
    }

    /**
     * The adapter is created on the first call and reused afterwards; it is given the same
     * pointList object each time.
     */
    public void updateListView() {
        if (adapter == null) {
            adapter = new ClientManageAdapter(this, pointList);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(pointList);
            adapter.notifyDataSetChanged();
        }
        listView.onUpDate();
    }

    public View getView() {
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Selecting a pager page reloads the first page but keeps isUpdateLocation as it is, so
     * distances are recomputed only if a reload was already pending.
     */
    @Override
    public void onPageSelected(int arg0) {
        pageIndex = 0;
        isChange = true;
        getData();
    }

    /**
     * "delete" removes the row of the last clicked point without querying. "refresh" reloads lines
     * and points from the server.
     */
    public void reviceNewIntent(String type) {
        if (type.equals("delete")) {
            pointList.remove(lastVisitPointIndex);
            updateListView();
        }
        if (type.equals("refresh")) {
            refreshFromServer();
        }
    }

    /**
     * The flags are set at the start so that the next getData replaces the list with distance
     * updates. The server sync and the line rebuild run in the background, and the spinner is
     * rebuilt afterwards.
     */
    public void refreshFromServer() {
        pageIndex = 0;
        isChange = true;
        isUpdateLocation = true;
        new AsyncTask<Void, Void, Void>() {
            List<Line> newLines;
            List<String> newNames;

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // A local pref is used, read from the "loginvalue" preferences, not the
                    // "CurrentPointId" preferences held in the field pre.
                    SharedPreferences pre = opcApplication
                            .getSharedPreferences("loginvalue", Context.MODE_PRIVATE);

                    FindPointRequest request = new FindPointRequest();

                    request.setMethorName("FindAll");
                    request.setServerName("pointserver");
                    // Page index and size of "-1" are sent instead of a page number, which
                    // together with setMethorName("FindAll") requests the full point set.
                    request.setPageIndex("-1");
                    request.setPageSize("-1");

                    // The stored modification time is looked up under a key made of "ModifiedOn",
                    // the app version and the employee id. With nothing stored, modifiedOn is sent
                    // as null.
                    String s = "ModifiedOn"
                            + DisplayUtil.getVersion(opcApplication)
                            + Header.getInstance(opcApplication).getEmployeeId();
                    String date = pre.getString(s, null);

                    request.setModifiedOn(date);
                    request.setEmployeeId(Header.getInstance(opcApplication)
                            .getEmployeeId());
                    OpcLoadData3<FindPointsResponse> loadData3 = new OpcLoadData3<FindPointsResponse>(
                            opcApplication,
                            "com.dortalio.response.FindPointsResponse");
                    FindPointsResponse response = loadData3
                            .doInBackground(request);

                    PointDao dao = new PointDao(opcApplication);
                    // The server result is written into the local database before the lines are
                    // reread, so the spinner reflects the downloaded points.
                    dao.saveOrReplace(response.getResult());

                    // Same name sort and Line reordering as getLines, so spinner positions keep
                    // mapping to lineList one lower.
                    List<Line> lineList = pointDao.getAllLine(Header.getInstance(
                            opcApplication).getEmployeeId());
                    List<String> list = new ArrayList<String>();
                    String[] array = new String[lineList.size()];
                    for (final Line line : lineList) {
                        array[lineList.indexOf(line)] = line.getLine();
                    }
                    Comparator com = Collator.getInstance(Locale.CHINA);
                    Arrays.sort(array, com);
                    List<String> arry = Arrays.asList(array);
                    List<String> mylist = new ArrayList<String>();
                    mylist.addAll(arry);

                    Line lineSelect = null;

                    for (String string : mylist) {
                        for (Line line2 : lineList) {
                            if (string.equals(line2.getLine())) {
                                lineSelect = line2;
                                break;
                            }
                        }
                        lineList.remove(lineSelect);
                        lineList.add(lineSelect);
                    }

                    mylist.add(0, "全部");
                    newLines = lineList;
                    newNames = mylist;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // When the background work failed, the previous lists are kept and the spinner is
                // rebuilt from them.
                if (newLines != null) {
                    lineList = newLines;
                    mylist = newNames;
                }
                initSpinner();

                // Restores the previously chosen line in the new adapter. One is added because
                // "全部" sits at position 0 of the spinner.
                for (final Line line : lineList) {
                    if (vistLineId != null && vistLineId.equals(line.getLineId())) {
                        spinner.setSelection(lineList.indexOf(line) + 1);
                        break;
                    }
                }
            }

        }.execute();
    }

    // 隐藏键盘
    private void closeInputMethod() {
        // The keyboard is hidden only while the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    Dialog lDialog;

    /**
     * The dialog and its listeners are built once and then reused by later calls through show.
     */
    void showDialog() {

        if (lDialog == null) {
            lDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            lDialog.setContentView(R.layout.exit);

            Button ok = (Button) lDialog.findViewById(R.id.exit_ok);
            TextView title = (TextView) lDialog.findViewById(R.id.exit_sign);
            TextView textview = (TextView) lDialog
                    .findViewById(R.id.office_dialog_text);

            title.setText("提示");
            ok.setText("去上传");
            textview.setText("您拜访客户的数据已经超过5家未上传,请先上传数据");
            Button cannel = (Button) lDialog.findViewById(R.id.exit_canel);
            cannel.setText("继续拜访");
            lDialog.show();

            // Uploading closes the dialog and opens the upload page without opening the visit.
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.cancel();
                    Intent intent = new Intent(activity,
                            UpVisitDataActivity.class);

                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
            // Continuing runs the same steps as the Handler's direct path. clickpointIndex is read
            // at click time, so a reused dialog opens the row from the latest click.
            cannel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    lDialog.cancel();
                    final Point p = pointList.get(clickpointIndex);

                    activity.getContentResolver().unregisterContentObserver(
                            pointContent);
                    activity.getContentResolver().registerContentObserver(
                            Uri.parse("content://com.dortalio.opc/point/"
                                    + p.getId()), false, pointContent);

                    Intent intent3 = new Intent(activity,
                            VisitStepActivity.class);
                    intent3.putExtra("Activity", "DistributeListActivity");
                    opcApplication.searchText = edit.getText().toString();

                    activity.startActivity(intent3);

                    if (pre == null) {
                        pre = activity.getSharedPreferences("CurrentPointId",
                                Context.MODE_PRIVATE);
                    }
                    pre.edit().putString("CurrentPointId", p.getId()).commit();
                    lastVisitPointId = p.getId();
                    opcApplication.currentPointId = p.getId();
                    opcApplication.visitEntry = "DistributeListActivity";
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
        } else {
            lDialog.show();
        }
    }

    int clickpointIndex; // 点击了第几个客户

    /**
     * Linear search of the loaded rows by id. Returns null when the id is null or the point is not
     * on the list.
     */
    private Point findListedPoint(String id) {
        for (Point point : pointList) {
            if (point.getId() != null && point.getId().equals(id)) {
                return point;
            }
        }
        return null;
    }

    /*
     * 客户拜访的情况的观察者
     */
    public class VisitContent2 extends ContentObserver {
        public VisitContent2(Handler handler) {
            super(handler);
        }

        /**
         * Runs on every change to the visit-step status URI. The DAO work is moved to a new thread
         * because the observer's handler was created on the constructing thread.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            new Thread() {
                @Override
                public void run() {
                    if (visitDao == null) {
                        visitDao = new VisitDao(opcApplication);
                    }

                    // Only a step with a visit daily id counts as a visit made through the visit
                    // steps; without one, nothing is stamped or uploaded.
                    Step step = visitDao.findIsCanUpSteps(Header.getInstance(
                            opcApplication).getEmployeeId());
                    if (step.getVisitdailyId() != null) {// 只有走拜访步骤才能修改

                        PointDao pointDao = new PointDao(opcApplication);
                        // Stamps the current time as the last visit of the point last opened,
                        // lastVisitPointId. With no point opened nothing is stamped or uploaded.
                        if (lastVisitPointId != null) {
                            pointDao.updateLastVisitById(
                                    lastVisitPointId,
                                    AllDate.getCurrentTime());

                            // The upload service is started only when a connection is available;
                            // the last-visit stamp is written either way.
                            if (DisplayUtil.isConnect(opcApplication)) {
                                Intent serviceUpVisitData = new Intent(
                                        activity, UpVisitDataService.class);
                                activity.startService(serviceUpVisitData);// 有网络连接
                            }
                        }
                    }
                }
            }.start();
        }
    }

    /*
     * 点击某一客户 再返回后 要相应的刷新界面显示
     * 
     * 点击某一条 客户的观察者
     */
    public class PointContent extends ContentObserver {
        public PointContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.i("Visit", "监听到了网点状态要更新了++++");
            // The Point is looked up by the opened id before the background lookup, so the update
            // goes to that object even if the list changes meanwhile.
            final Point p = findListedPoint(lastVisitPointId);
            if (p == null) {
                return;
            }

            new AsyncTask<Void, Void, Point>() {

                @Override
                protected Point doInBackground(Void... params) {
                    return pointDao.findPointById(p.getId());
                }

                @Override
                protected void onPostExecute(Point result) {
                    super.onPostExecute(result);

                    // A lookup with no result or no id leaves the row unchanged.
                    if (result != null && result.getId() != null) {
                        p.setSeg3(result.getSeg3());
                        p.setLastVisit(result.getLastVisit());
                        // Checked against the new status from the lookup.
                        if (result.getVisitStatus() != null
                                && result.getVisitStatus().contains("已")) {
                            // Done before setVisitStatus; a status containing "已" clears the flag
                            // that says some point is being visited.
                            isExitsVisiting = false;
                        }
                        p.setVisitStatus(result.getVisitStatus());
                        updateListView();
                        Log.i("Visit", "网点状态要更新了---");
                    }
                }

            }.execute();
        }
    }
}
