/*
 * Lets the user pick a staff member from a paged list loaded from the "employeeserver" FindAll
 * call, 20 rows per page, filtered by the search box. Pull-to-refresh, the search button and the
 * Enter key reload from page 1, and load-more fetches the next page. Each request goes through
 * OpcLoadData, which calls before() and then after() to merge the reply into cList. The employee
 * named by the "EmployeeId" extra is shown as checked. Tapping a row passes the chosen id and name
 * to the order-income screen or the client list, chosen by the "Activity" extra, and closes this
 * screen.
 */
package com.dortalio.kqtong.collecting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.MyEmployeeListAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.sp.OrderIncomeActivity;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Contracts;
import com.dortalio.request.FindAllContacts;
import com.dortalio.response.FindPsnBookResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下级列表
 *
 */
public class MyEmployeeListActivity extends BaseActivity3 implements
        LoadDataFromServer {
    ProgressDialog dialog;
    XListView listView;
    MyEmployeeListAdapter adapter;
    List<Contracts> cList = new ArrayList<Contracts>();
    /**
     * Count of non-empty pages received; the next request asks for page pageIndex + 1.
     */
    int pageIndex;
    /**
     * Makes before() show the progress dialog for the next load only.
     */
    boolean isFirst = true;
    /**
     * When true, the next non-null reply first clears cList so the list restarts from page 1.
     */
    boolean isFresh;
    Button search;
    EditText editView;
    /**
     * Id of the already-selected employee, used to mark that row as checked; null leaves every row
     * unchecked.
     */
    String employeeId;
    String activity;

    @Override
    public void findView() {
        setContentView(R.layout.activity_myemployeelist);
        listView = (XListView) findViewById(R.id.myemployeelist_listView);
        editView = (EditText) findViewById(R.id.myemployeelist_edittext);
        search = (Button) findViewById(R.id.myemployeelist_search);
        // Turns on the list's load-more footer so onLoadMore can fire.
        listView.setPullLoadEnable(true);
        super.findView();
    }

    @Override
    public void setListenner() {
        super.setListenner();
        search.setOnClickListener(this);
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull refresh resets paging but does not set isFirst, so it shows no progress
                // dialog unless none has been shown yet.
                pageIndex = 0;
                isFresh = true;
                getList();
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps cList and asks for page pageIndex + 1.
                getList();
            }
        });
        editView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 按下回车事件想要执行的操作
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        // Pressing Enter resets paging and re-enables the dialog, the same as the
                        // search button.
                        pageIndex = 0;
                        isFresh = true;
                        isFirst = true;
                        getList();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        title.setText("选择业务员");
        Intent intent = getIntent();
        if (intent != null) {
            employeeId = intent.getStringExtra("EmployeeId");
            activity = intent.getStringExtra("Activity");

        }
        // The first load runs after the extras are read, so employeeId is known when the first
        // reply is marked.
        getList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.myemployeelist_search:
                pageIndex = 0;
                isFresh = true;
                isFirst = true;
                getList();
                break;
            case R.id.linkman_item_linear:
                // Row views carry their Contracts as the tag; a null tag does nothing.
                Contracts c = (Contracts) v.getTag();
                if (c != null) {
                    Intent intent;
                    // The "InCome" entry routes the choice to OrderIncomeActivity; any other
                    // value, or none, goes to AllClientActivity.
                    if (activity != null && activity.equals("InCome")) {
                        intent = new Intent(this, OrderIncomeActivity.class);
                    } else {
                        intent = new Intent(this, AllClientActivity.class);
                    }
                    intent.putExtra("Activity", "MyEmployeeListActivity");
                    intent.putExtra("EmployeeId", c.getId());
                    intent.putExtra("EmployeeName", c.getName());
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    // Finishing here means going back from the next screen does not return to this
                    // picker.
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each call starts a new request without cancelling an earlier one, e.g. pageIndex 1 asks for
     * page "2".
     */
    public void getList() {
        FindAllContacts request = new FindAllContacts();
        request.setPageIndex((pageIndex + 1) + "");
        request.setPageSize("20");
        request.setSearchText(editView.getText().toString().trim());
        request.setServerName("employeeserver");
        request.setMethorName("FindAll");
        OpcLoadData<Contracts> data = new OpcLoadData<Contracts>(this,
                opcAplication,
                "com.dortalio.response.FindPsnBookResponse");
        data.execute(request);
    }

    private void updateListView() {
        if (adapter == null) {
            adapter = new MyEmployeeListAdapter(this, cList);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(cList);
            adapter.notifyDataSetChanged();
        }
        // onUpDate is called after every redraw, and after() also calls it for a null reply.
        listView.onUpDate();
    }

    @Override
    public void before() {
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
        // The dialog is dismissed only while the activity is not finishing.
        if (dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
        if (t != null) {
            FindPsnBookResponse response = (FindPsnBookResponse) t;
            List<Contracts> list = response.getResult();
            // The clear happens before the emptiness check, so a refresh that returns nothing
            // still empties cList, and the list is redrawn either way.
            if (isFresh) {
                isFresh = false;
                cList.clear();
            }
            if (list != null && list.size() > 0) {
                // Every row in the reply is unchecked first, then only the one whose id equals
                // employeeId is checked.
                if (employeeId != null) {
                    for (Contracts c : list) {
                        c.setCheck(false);
                        if (employeeId.equals(c.getId())) {
                            c.setCheck(true);
                        }
                    }
                }
                cList.addAll(list);
                // The page counter moves only on a non-empty reply, so a load-more that returns
                // nothing asks for the same page next time.
                pageIndex++;
            }
            updateListView();
        } else {
            listView.onUpDate();
        }
    }
}
