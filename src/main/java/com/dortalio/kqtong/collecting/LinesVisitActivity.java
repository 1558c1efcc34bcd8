/*
 * Shows one day's visit route as a paged list of points, loaded from the "pointserver" FindAll
 * call 20 rows at a time and filtered by weekday, visit status and search text. Spinner picks, the
 * search button and the Enter key start a fresh load. A scroll that stops on the last row adds the
 * next page. Each request goes out through getData() and is handled by OpcLoadData, which calls
 * before() and then after(). The fields pageIndex, isChange, isFirst and isContinueGoing carry
 * state between those steps, and after() decides from them whether the reply replaces pointList or
 * is added to it. Tapping a row opens the visit steps for that point, and the screen also links to
 * the map, adding a client, calling a client and other modules.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.LineVisitListViewAdapter;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.request.FindPointRequest;
import com.dortalio.response.FindPointsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路拜访
 */

public class LinesVisitActivity extends BaseActivity implements View.OnKeyListener,
        View.OnTouchListener, GestureOverlayView.OnGestureListener, LoadDataFromServer {
    ImageView back;
    Spinner spinner;
    Spinner spinnerVisitType;
    LineVisitListViewAdapter adapter;
    ListView listView;
    Button add, map, search, hzfx, wdkh, xtbg, qt, dt;
    EditText edit;
    ProgressBar bar;
    List<String> mylist;
    List<String> mylistVisitType;
    /**
     * Weekday sent as the visit-day filter; initData() overwrites this default with the current
     * day before any load.
     */
    String vistDay = "周一";
    /**
     * Visit-status filter; null when the "全部" entry is chosen, so no status is sent with the
     * request.
     */
    String vistType;
    ProgressDialog dialog;
    ArrayList<Point> pointList = new ArrayList<Point>();
    /**
     * Number of pages already loaded; a request asks for page pageIndex + 1, so 0 means the next
     * reply is page "1".
     */
    int pageIndex = 0;
    /**
     * Set while a scroll-triggered load is in flight, so a second fling at the bottom does not
     * start another request. Every response that reaches after(), null or not, clears it.
     */
    boolean isContinueGoing = false;
    /**
     * When true, the next non-null reply replaces pointList instead of being appended; every
     * user-started reload sets it and after() clears it.
     */
    boolean isChange = false;
    /**
     * Makes before() show the blocking progress dialog for the next load only; before() clears it,
     * so scroll loads show just the small bar.
     */
    boolean isFirst = true;
    /**
     * Lets the day spinner's first selection callback only record the day without starting a load.
     */
    boolean isVistDayFirst = true;

    @Override
    public void findView() {
        setContentView(R.layout.collecting_linevisit);
        spinner = (Spinner) findViewById(R.id.unvisit_top_query_spinner);
        add = (Button) findViewById(R.id.position_distribute_add);
        map = (Button) findViewById(R.id.position_distribute_map);
        back = (ImageView) findViewById(R.id.unvisit_top_query_back);
        spinnerVisitType = (Spinner) findViewById(R.id.collecting_linevisit_Spinner);
        listView = (ListView) findViewById(R.id.collecting_linevisit_listView);
        search = (Button) findViewById(R.id.collecting_linevisit_search);
        hzfx = (Button) findViewById(R.id.hzfx);
        wdkh = (Button) findViewById(R.id.collecting_main_wdkh);
        bar = (ProgressBar) findViewById(R.id.collecting_linevisit_ProgressBar);
        edit = (EditText) findViewById(R.id.collecting_linevisit_edittext);
        qt = (Button) findViewById(R.id.collecting_main_qt);
        xtbg = (Button) findViewById(R.id.collecting_main_xtbg);
        dt = (Button) findViewById(R.id.office_main_dt);

        // The order of these entries must match the indices 0–6 that initSpinner() selects.
        mylist = new ArrayList<String>();
        mylist.add("周一");
        mylist.add("周二");
        mylist.add("周三");
        mylist.add("周四");
        mylist.add("周五");
        mylist.add("周六");
        mylist.add("周日");
        ArrayAdapter adapter = new ArrayAdapter(this,
                R.layout.myspinner_picturetype, R.id.myspinner_picturetype_name,
                mylist);
        spinner.setAdapter(adapter);

        // Index 0 ("全部") is turned into a null vistType by the selection listener below.
        mylistVisitType = new ArrayList<String>();
        mylistVisitType.add("全部");
        mylistVisitType.add("未拜访");
        mylistVisitType.add("已拜访");
        ArrayAdapter adapter2 = new ArrayAdapter(this,
                R.layout.myspinner_picturetype, R.id.myspinner_picturetype_name,
                mylistVisitType);
        spinnerVisitType.setAdapter(adapter2);
    }

    @Override
    public void setListenner() {
        map.setOnClickListener(this);
        add.setOnClickListener(this);

        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one Enter press from loading twice; returning
                // false lets the key event go on to normal handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 按下回车事件想要执行的操作
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        // This reload resets paging but leaves isFirst alone, so it shows no
                        // progress dialog unless none has been shown yet.
                        pageIndex = 0;
                        isChange = true;
                        getData();
                    }
                }
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                vistDay = mylist.get(arg2);
                // Each later pick resets to page 1, marks the reply as a replacement and
                // re-enables the dialog before loading.
                if (!isVistDayFirst) {
                    pageIndex = 0;
                    isChange = true;
                    isFirst = true;
                    getData();
                }
                isVistDayFirst = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerVisitType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Position 0 is the "all" entry, so the status filter is cleared instead of
                // sending its label.
                if (arg2 == 0) {
                    vistType = null;
                } else {
                    vistType = mylistVisitType.get(arg2);
                }
                // Unlike the day spinner, every selection callback here, including any first one,
                // resets paging and reloads.
                pageIndex = 0;
                isChange = true;
                isFirst = true;
                getData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        search.setOnClickListener(this);

        hzfx.setOnClickListener(this);
        wdkh.setOnClickListener(this);
        xtbg.setOnClickListener(this);
        qt.setOnClickListener(this);
        dt.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                LinesVisitActivity.this.visibleItemCount = visibleItemCount;
                LinesVisitActivity.this.totalItemCount = totalItemCount;
                // lastItem is one past the last visible row, e.g. first 15 plus 5 visible gives
                // 20, which equals a totalItemCount of 20 when the bottom row shows.
                LinesVisitActivity.this.lastItem = firstVisibleItem
                        + visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last row visible, and
                // only when no scroll load is already pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItem == totalItemCount && !isContinueGoing) {
                    isContinueGoing = true;
                    bar.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
        // Sets the day from AllDate before moving the spinner, so the selection matches the chosen
        // day.
        vistDay = AllDate.getDayInWeek();
        initSpinner();
    }

    /**
     * Maps the weekday label to its spinner position 0–6; a label that matches none leaves the
     * selection unchanged.
     */
    public void initSpinner() {
        if (vistDay.equals("周一")) {
            spinner.setSelection(0);
        }
        if (vistDay.equals("周二")) {
            spinner.setSelection(1);
        }
        if (vistDay.equals("周三")) {
            spinner.setSelection(2);
        }
        if (vistDay.equals("周四")) {
            spinner.setSelection(3);
        }
        if (vistDay.equals("周五")) {
            spinner.setSelection(4);
        }
        if (vistDay.equals("周六")) {
            spinner.setSelection(5);
        }
        if (vistDay.equals("周日")) {
            spinner.setSelection(6);
        }
    }

    @Override
    public void onGesture(GestureOverlayView arg0, MotionEvent arg1) {
    }

    @Override
    public void onGestureCancelled(GestureOverlayView arg0, MotionEvent arg1) {
    }

    @Override
    public void onGestureEnded(GestureOverlayView arg0, MotionEvent arg1) {
    }

    @Override
    public void onGestureStarted(GestureOverlayView arg0, MotionEvent arg1) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.position_distribute_map:
                Intent intentm = new Intent(LinesVisitActivity.this,
                        Distributing.class);
                // The map screen receives the number of loaded points and the current search text.
                intentm.putExtra("Size", pointList.size());
                intentm.putExtra("SeartText", edit.getText().toString());
                startActivity(intentm);
                break;
            case R.id.position_distribute_add:
                Intent intent4 = new Intent(LinesVisitActivity.this,
                        ClientAddActivity.class);
                startActivity(intent4);
                break;
            case R.id.collecting_main_wdkh:
                Intent intentwdkh = new Intent(LinesVisitActivity.this,
                        DistributeListActivity.class);
                startActivity(intentwdkh);
                break;

            case R.id.collecting_main_xlbf:
                Intent intentXlbf = new Intent(LinesVisitActivity.this,
                        LinesVisitActivity.class);
                startActivity(intentXlbf);
                break;
            case R.id.hzfx:
                Intent intentHzfx = new Intent(LinesVisitActivity.this,
                        CollectionMainActivity.class);
                startActivity(intentHzfx);
                break;

            case R.id.collecting_linevisit_search:
                pageIndex = 0;
                isChange = true;
                isFirst = true;
                getData();
                break;
            case R.id.collecting_main_xtbg:
                Intent intentxtbg = new Intent(LinesVisitActivity.this,
                        MainActivity.class);
                startActivity(intentxtbg);
                break;
            case R.id.collecting_main_qt:
                Intent intent = new Intent(LinesVisitActivity.this,
                        MainActivity.class);
                startActivity(intent);
                // Unlike the xtbg button, this one also finishes the route screen after opening
                // MainActivity.
                finish();
                break;
            case R.id.collecting_linevisit_listview_item_LinearLayout:
                // Row views carry their position in pointList as an Integer tag, set by the
                // adapter.
                int position = (Integer) v.getTag();
                String id = pointList.get(position).getId();
                Intent intent3 = new Intent(LinesVisitActivity.this,
                        VisitStepActivity.class);
                intent3.putExtra("Activity", "LinesVisitActivity");
                // The search text and, after the start call, the point id, entry screen name and
                // current list are stored on the shared application object; all are set before
                // this handler returns.
                opcAplication.searchText = edit.getText().toString();
                startActivity(intent3);

                opcAplication.currentPointId = id;
                opcAplication.visitEntry = "LinesVisitActivity";
                opcAplication.currentPointList = pointList;

                break;
            case R.id.collecting_linevisit_listview_item_tel:
                int index = (Integer) v.getTag();
                String telNum = pointList.get(index).getTelePhone();
                // A missing or empty number returns at once, so this path also skips
                // super.onClick(v).
                if (telNum == null || telNum.equals("")) {
                    return;
                }
                // ACTION_CALL dials the number directly rather than opening the dialer.
                Intent intent2 = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + telNum));
                startActivity(intent2);
                break;
            case R.id.unvisit_top_query_back:
                finish();
                break;
            default:
                break;
        }
        // The base class handles the click after this switch, for every id except the early return
        // above.
        super.onClick(v);
    }

    public void updateListView(ArrayList<Point> list) {
        // The adapter is created once; later loads hand it the current list and ask it to redraw.
        if (adapter == null) {
            adapter = new LineVisitListViewAdapter(this, list);
            listView.setAdapter(adapter);
        } else {
            adapter.setPointList(list);
            adapter.notifyDataSetChanged();
        }
    }

    int visibleItemCount = 0;
    int totalItemCount = 0;
    int lastItem = 0;
    /**
     * The most recently started load. A new load cancels it, so only the newest reply reaches
     * after().
     */
    OpcLoadData<Point> data;

    /**
     * Builds the paged query from the current filters, e.g. pageIndex 2 requests page "3" of 20
     * rows with the trimmed search text.
     */
    public void getData() {
        FindPointRequest request = new FindPointRequest();
        request.setMethorName("FindAll");
        request.setServerName("pointserver");
        request.setVisitDay(vistDay);
        request.setVisitStatus(vistType);
        request.setPageIndex((pageIndex + 1) + "");
        request.setPageSize("20");
        request.setSearchText(edit.getText().toString().trim());
        if (data != null) {
            data.cancel(false);
        }
        data = new OpcLoadData<Point>(this, opcAplication,
                "com.dortalio.response.FindPointsResponse");
        data.execute(request);
    }

    /**
     * Same Enter handling as the listener attached to edit in setListenner().
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按下回车事件想要执行的操作
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                pageIndex = 0;
                isChange = true;
                getData();
            }
        }
        return false;
    }

    @Override
    public void before() {
        // The dialog is created lazily once and reused for later loads.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等...");
        }
        if (isFirst) {
            dialog.show();
            isFirst = false;
        }
    }

    @Override
    public void after(Object t) {
        // The scroll bar and the dialog are hidden and the pending flag is cleared whether the
        // reply is null or not.
        bar.setVisibility(View.GONE);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        isContinueGoing = false;
        // On a null reply nothing else changes: isChange and pageIndex keep their values, so the
        // next load still replaces the list and asks for the same page.
        if (t != null) {
            FindPointsResponse response = (FindPointsResponse) t;
            List<Point> list = response.getResult();
            // Appending is limited to non-empty replies that are not replacements, e.g. 20 rows of
            // page 2 added after the first 20.
            if (list != null && list.size() > 0 && !isChange) {
                pointList.addAll(list);
            }

            if (isChange) {
                // A replacement takes the reply's own list object as pointList, or a new empty
                // list when the reply has none.
                pointList = list != null ? (ArrayList<Point>) list : new ArrayList<Point>();
            }

            // The page counter advances on every non-null reply, including an empty one.
            pageIndex++;
            isChange = false;
            isContinueGoing = false;

            updateListView(pointList);
        }
    }

}
