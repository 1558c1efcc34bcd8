/*
 * Shows a searchable, paged list of client points on the first page of a pager, plus the current
 * address. Construction inflates the layout, wires listeners and starts a location lookup. A
 * background thread polls the application's shared currentLocation and then posts message 10 to
 * the handler. The handler stores the coordinates and starts the first load through getData. Each
 * load runs an AsyncTask that merges locally cached points (first page only) with one server page
 * of 20, and only the newest load may apply its result to pointList and the adapter. Click
 * handlers open detail, route, dial and map screens, using view tags as list indexes or Point
 * objects.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.dao.OffLineDataDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientManageAdapter;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.kqtong.service.RequestCurrentLocation;
import com.dortalio.myview.XListView;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.util.GsonUtils;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.OpcLoadData3;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the pager's page-change listener, so selecting page 0 reloads the list from its
 * first page.
 */
public class AllClientPage1 implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public AllClientActivity activity;
    View view;
    XListView listView;
    Button search, choice;
    EditText edit;
    TextView title;
    Button top;
    Button back;
    TextView addressText;// 地址正文
    ImageView addr;// 刷新
    ProgressBar locationBar;// 加载进度条
    LinearLayout location_LinearLayout;// 定位区域，点击重新定位
    ClientManageAdapter adapter;
    /**
     * Backing list shared with the adapter; item click handlers index into it with the position
     * stored in the clicked view's tag.
     */
    ArrayList<Point> pointList = new ArrayList<Point>();
    /**
     * Number of pages loaded so far; the next request asks the server for page pageIndex + 1, and
     * it only grows when a load returns at least one point.
     */
    int pageIndex = 0;
    /**
     * Incremented by every getData call so that a finished task can tell whether a newer load has
     * started since.
     */
    int loadGeneration = 0;
    String whichActivity;
    String searchText;
    /**
     * When true, the next applied result replaces pointList instead of being appended, for new
     * searches rather than load-more.
     */
    boolean isChange = false;
    /**
     * Controls whether the next load shows the progress dialog; cleared once the dialog is shown.
     */
    boolean isFirst = true;
    /**
     * Baidu coordinates as strings, sent as the search centre; they stay null until the first
     * location result reaches the handler.
     */
    String bdLat, bdLon;
    CurrentLocation currentLocation;
    OPCAplication opcApplication;

    /**
     * Views are looked up from the inflated page layout, so the ids must exist in
     * activity_allclient_page1.
     */
    public AllClientPage1(AllClientActivity activity) {
        this.activity = activity;
        opcApplication = activity.opcAplication;
        view = activity.getLayoutInflater().inflate(R.layout.activity_allclient_page1, null);
        listView = (XListView) view.findViewById(R.id.position_distribute_listView);
        search = (Button) view.findViewById(R.id.position_distribute_search);
        choice = (Button) view.findViewById(R.id.position_distribute_choicepage1);
        edit = (EditText) view.findViewById(R.id.position_distribute_edittext);
        title = (TextView) view.findViewById(R.id.top_one_button_title);
        top = (Button) view.findViewById(R.id.top_one_button__ok);
        back = (Button) view.findViewById(R.id.top_one_button_back);
        addressText = (TextView) view.findViewById(R.id.all_client_page1_value);
        addr = (ImageView) view.findViewById(R.id.all_client_page1_addr);
        locationBar = (ProgressBar) view.findViewById(R.id.all_client_page1_bar);
        location_LinearLayout = (LinearLayout) view.findViewById(R.id.all_client_page1_LinearLayout);
        listView.setPullLoadEnable(true);
        this.setListenner();
        // initData starts the location lookup, and the first data load happens only once that
        // lookup reports back.
        this.initData();
    }

    public void setListenner() {
        top.setOnClickListener(this);
        location_LinearLayout.setOnClickListener(this);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        choice.setOnClickListener(this);
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one key press does not
                // start two loads.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // The reload is nested inside this check, so Enter starts a new search only
                    // while the input method reports active.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                        pageIndex = 0;
                        isChange = true;
                        getData();
                    }
                }

                // Returning false lets the EditText go on handling the key itself.
                return false;
            }
        });

        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageIndex = 0;

                // Pull-to-refresh empties the list at once rather than through isChange, so the
                // old rows vanish before the new result arrives.
                pointList.clear();

                getData();

            }

            @Override
            public void onLoadMore() {
                // Load-more keeps pageIndex and isChange unchanged, so the next server page is
                // appended.
                getData();

            }
        });
    }

    public void initData() {
        title.setText("下属客户");
        top.setText("地图");
        // The "Activity" extra selects how a tapped list row is handled in onClick.
        whichActivity = activity.getIntent().getStringExtra("Activity");
        searchText = activity.getIntent().getStringExtra("SeartText");
        edit.setText(searchText);

        this.getAddress();
    }

    @Override
    public void onClick(View v) {
        Intent intenttel;
        switch (v.getId()) {
            case R.id.position_distribute_choicepage1:
                closeInputMethod();
                activity.mPager.setCurrentItem(1);
                break;
            case R.id.position_distribute_search:
                pageIndex = 0;
                isChange = true;
                // Setting isFirst makes an explicit search show the progress dialog again.
                isFirst = true;
                getData();
                break;
            case R.id.top_one_button_back:
                activity.finish();
                break;
            // Opens the map view with the current search text and visit line, and empty channel,
            // status, ABC and date filters.
            case R.id.top_one_button__ok:
                Intent intentm = new Intent(activity,
                        Distributing.class);
                intentm.putExtra("Size", pointList.size());
                intentm.putExtra("SeartText", edit.getText().toString());
                intentm.putExtra("VisitLineId",
                        activity.vistLineId);
                intentm.putExtra("ChannelId", "");
                intentm.putExtra("StatusId", "");
                intentm.putExtra("ABCId", "");
                intentm.putExtra("From", "");
                intentm.putExtra("To", "");
                intentm.putExtra("IsAllClient", "1");
                activity.startActivity(intentm);
                activity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case R.id.collecting_clicentmanage_listviewitem_LinearLayout:
                // Rows opened from VisitMain go to client details; any other caller starts a visit
                // step for the tapped point.
                if (whichActivity != null
                        && whichActivity.equals("VisitMain")) {
                    int cindex = (int) v.getTag();
                    Point p = pointList.get(cindex);
                    activity.opcAplication.point = p;
                    Intent intent;
                    // Points owned by the logged-in employee open the editable screen; other
                    // employees' points open the read-only one with the visit option shown.
                    if (p.getEmployeeId() != null
                            && p.getEmployeeId().equals(
                            Header.getInstance(
                                    activity.opcAplication)
                                    .getEmployeeId())) {
                        intent = new Intent(activity,
                                ClientInfoMotifyActivity.class);
                        intent.putExtra("PointId", p.getId());
                    } else {
                        intent = new Intent(activity, ClientInfoActivity.class);
                        intent.putExtra("IsShowVisit", "1");
                    }
                    intent.putExtra("PointId", p.getId());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                } else {
                    int position = (int) v.getTag();
                    String id = pointList.get(position).getId();
                    Intent intent = new Intent(activity,
                            VisitStepActivity.class);
                    intent.putExtra("Activity", "DistributeListActivity");
                    // VisitStepActivity gets no point id in its intent; it is passed through the
                    // application fields set here.
                    activity.opcAplication.searchText = edit
                            .getText().toString();
                    activity.startActivity(intent);
                    activity.opcAplication.currentPointId = id;
                    activity.opcAplication.visitEntry = "DistributeListActivity";
                }
                break;
            case R.id.collecting_clicentmanage_listviewitem_route:
                // Unlike the row and phone buttons, the route button's tag holds the Point itself,
                // not its index.
                Point pp = (Point) v.getTag();// 当前客户点
                Intent i = new Intent(activity, RoutePlanActivity.class);
                // Without a location result the route screen gets only the destination extras.
                if (currentLocation != null) {
                    i.putExtra("FromCity", currentLocation.getBdCity());
                    i.putExtra("FromLat", currentLocation.getBdLat() + "");
                    i.putExtra("FromLon", currentLocation.getBdLon() + "");
                    i.putExtra("FromAddress", currentLocation.getBdAddress());
                }
                i.putExtra("ToCity", pp.getCity());
                i.putExtra("ToLat", pp.getLatitude());
                i.putExtra("ToLon", pp.getLongitude());
                i.putExtra("ToAddress", pp.getAddress());
                activity.startActivity(i);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.collecting_clicentmanage_listviewitem_tel:
                int index = (int) v.getTag();
                String telNum = pointList.get(index).getTelePhone();
                // ACTION_CALL dials directly and is skipped for a null or empty number.
                if (telNum != null && !telNum.equals("")) {
                    intenttel = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + telNum));
                    activity.startActivity(intenttel);
                }
                break;
            case R.id.all_client_page1_LinearLayout:
                this.getAddress();
                break;
            default:
                break;
        }

    }

    public void getData() {
        // Example: a search starts load 3 and a refresh then starts load 4; when load 3 finishes,
        // loadGeneration is 4, so its result is dropped.
        final int generation = ++loadGeneration;
        new AsyncTask<Void, Void, ArrayList<Point>>() {

            @Override
            protected ArrayList<Point> doInBackground(Void... params) {
                ArrayList<Point> list = new ArrayList<Point>();

                //获取本地缓存数据
                if (pageIndex == 0) {
                    OffLineDataDao dao = new OffLineDataDao(activity.opcAplication);
                    List<String> jsonList = dao.getJsonList("com.dortalio.entity.Point", Header.getInstance(activity.opcAplication).getEmployeeId(), getVersion());
                    for (String json : jsonList) {
                        Point p = GsonUtils.fromJson(json, Point.class);
                        if (p != null) {
                            list.add(p);
                        }
                    }
                }

                FindPointRequest request = new FindPointRequest();
                request.setMethorName("FindAll");
                request.setServerName("pointserver");
                // Server pages are 1-based, so pageIndex 0 requests page 1.
                request.setPageIndex((pageIndex + 1) + "");
                request.setPageSize("20");
                request.setSearchText(edit.getText().toString());
                request.setAbcId(activity.abcId);
                request.setChannelId(activity.channelId);
                request.setCity(activity.city);
                request.setCounty(activity.county);
                request.setProvince(activity.provice);
                request.setEmployeeId(activity.employeeId);
                request.setLineId(activity.vistLineId);
                request.setStatusId(activity.statusId);
                request.setCoreLAT(bdLat);
                // Before any location result these coordinates are null.
                request.setCoreLON(bdLon);

                OpcLoadData3<FindPointsResponse> load = new OpcLoadData3<FindPointsResponse>(
                        activity.opcAplication,
                        "com.dortalio.response.FindPointsResponse");
                // The web call runs synchronously on this worker thread; a null response or null
                // result list just leaves the cached points, if any.
                FindPointsResponse response = load.doInBackground(request);
                if (response != null) {
                    List<Point> lists = response.getResult();
                    if (lists != null) {
                        list.addAll(lists);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<Point> list) {
                // Only the most recently started load applies its result.
                if (generation != loadGeneration) {
                    return;
                }
                // The dialog is only dismissed while the activity is alive, to avoid touching a
                // window that is closing.
                if (dialog.isShowing()
                        && !activity.isFinishing()) {
                    dialog.dismiss();
                }
                if (isChange) {
                    pointList.clear();
                }
                // An empty result neither adds rows nor advances pageIndex, so the next load-more
                // asks for the same page again.
                if (list != null && list.size() > 0) {
                    pointList.addAll(list);
                    pageIndex++;
                }
                isChange = false;
                // The adapter is refreshed even when nothing was added, so the list view is always
                // updated after each applied load.
                updateListView(pointList);
            }

            @Override
            protected void onPreExecute() {
                // The single dialog is created lazily on the UI thread and reused by every later
                // load.
                if (dialog == null) {
                    dialog = new ProgressDialog(activity);
                    dialog.setMessage("请稍等...");
                }

                // Example: the search button sets isFirst, so that load shows the dialog; a
                // following load-more finds isFirst false and shows none.
                if (isFirst
                        && !dialog.isShowing()
                        && !activity.isFinishing()) {
                    dialog.show();
                    isFirst = false;
                }
                super.onPreExecute();
            }

        }.execute();

    }

    public void updateListView(ArrayList<Point> list) {
        if (adapter == null) {
            // The first call creates the adapter around the shared list and passes this page to
            // it; later calls only swap the list and notify.
            adapter = new ClientManageAdapter(this, list);
            adapter.setIsShowEmployeeInfo("1");
            listView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
        listView.onUpDate();
    }

    /**
     * Shared by all load tasks; created in onPreExecute and dismissed by the newest task's
     * onPostExecute.
     */
    public ProgressDialog dialog;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returns the installed versionName, or an empty string if the lookup throws; it forms part of
     * the offline cache key.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageManager manager = activity
                    .getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
                    0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取当前位置地址
     */
    private void getAddress() {
        // Clears the old address and swaps the refresh icon for the progress bar until the handler
        // receives the result.
        addressText.setText("");
        locationBar.setVisibility(View.VISIBLE);
        addr.setVisibility(View.GONE);
        // The service is expected to fill opcApplication.currentLocation and set isOver when done.
        Intent intent = new Intent(activity, RequestCurrentLocation.class);
        activity.startService(intent);
        new Thread() {
            public void run() {
                try {
                    int count = 0;
                    boolean isTimeOut = false;
                    // Polls every 200 ms; the count check runs after each sleep, so it gives up
                    // after 121 sleeps, about 24.2 seconds.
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

                    // On timeout a fresh CurrentLocation flagged as timed out is used, so the
                    // handler still gets a non-null object and reloads.
                    if (isTimeOut) {
                        currentLocation = new CurrentLocation();
                        currentLocation.setTimeOut(isTimeOut);
                    } else {
                        currentLocation = opcApplication.currentLocation;
                    }
                    // Clearing the shared field makes the next lookup wait for a new result
                    // instead of reusing this one.
                    opcApplication.currentLocation = null;
                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On an exception the handler still gets message 10, but currentLocation keeps
                    // its previous value, which may be null.
                    opcApplication.currentLocation = null;
                    Message msg = new Message();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

    /**
     * Created as a field of this page, so it is bound to the looper of the thread building the
     * page and runs handleMessage there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 10) {
                // compareBDGD builds the address text from the location before the null check
                // below.
                String result = Parsent.compareBDGD(currentLocation);

                // When no location is stored, the progress bar stays visible and no load is
                // started.
                if (currentLocation != null) {
                    bdLat = currentLocation.getBdLat() + "";
                    bdLon = currentLocation.getBdLon() + "";
                    locationBar.setVisibility(View.GONE);
                    addr.setVisibility(View.VISIBLE);
                    addressText.setText(result);

                    // Each location result restarts the list from its first page, with the new
                    // coordinates as search centre.
                    pageIndex = 0;
                    isChange = true;
                    getData();
                }
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only returning to the first page reloads it, showing the dialog and replacing the rows.
        if (position == 0) {
            pageIndex = 0;
            isChange = true;
            isFirst = true;
            getData();
        }
    }

    private void closeInputMethod() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only while the input method reports active, using the search
        // field's window token.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
