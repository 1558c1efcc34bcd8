/*
 * Lets the user edit a visit record, fetched by the id in the "VisitId" extra, and save it back.
 * initData starts two independent requests: the visit ("Find" on "visitserver", answered by this
 * activity's after) and the "VisitType" enum list (answered by an anonymous callback that fills
 * the spinner). Either response may arrive first, so both callbacks try to select the spinner
 * entry whose id equals visitTypeId. Commit copies the edited title, description, next plan, next
 * date and visit type into the loaded SaveVisitRequest and sends it as "Save". All three requests
 * share one progress dialog.
 */
package com.dortalio.kqtong.collecting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientVisitLookAdapter;
import com.dortalio.kqtong.collecting.adapter.EnumAdapter;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.OpcEnum;
import com.dortalio.pojo.SingleVisitInfo;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.FindEnumRequest;
import com.dortalio.request.SaveVisitRequest;
import com.dortalio.response.FindEnumResponse;
import com.dortalio.response.FindVisitResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ClientVisitMotifyActivity extends BaseActivity3 implements LoadDataFromServer {
    TextView pointName, visitdate, employee, org,
            docdate, address;
    EditText visittitle, visitdescription, nextschedule, nextdate;
    XExtendableListView listView;
    ClientVisitLookAdapter adapter;
    View header;
    LayoutInflater inflater;
    String visitId;
    ProgressDialog dialog;
    SaveVisitRequest visit;
    List<Dot> dots = new ArrayList<Dot>();
    Spinner spinner;
    Button commit;
    int year;
    int month;
    int day;
    MyDatePickerDialog myDatePickerDialog;
    /**
     * Starts as "" and is overwritten by the loaded visit and by every spinner selection; the
     * value it holds at commit time is the type that gets saved.
     */
    String visitTypeId = "";
    /**
     * Stays null until the enum request returns, and its order matches the spinner positions.
     */
    List<OpcEnum> opcEnumList;

    /**
     * 绑定控件
     */
    public void findView() {
        setContentView(R.layout.collecting_visit_motify);
        super.findView();
        inflater = LayoutInflater.from(this);
        listView = (XExtendableListView) findViewById(R.id.collecting_visit_motify_listView);
        header = inflater.inflate(R.layout.collecting_visit_motify_header, null);
        pointName = (TextView) header.findViewById(R.id.collecting_visit_motify_header_point);
        visitdate = (TextView) header.findViewById(R.id.collecting_visit_motify_header_visitdate);
        employee = (TextView) header.findViewById(R.id.collecting_visit_motify_header_employee);
        visittitle = (EditText) header.findViewById(R.id.collecting_visit_motify_header_visittitle);
        spinner = (Spinner) header.findViewById(R.id.collecting_visit_motify_header_visittype);
        visitdescription = (EditText) header.findViewById(R.id.collecting_visit_motify_header_visitdescription);
        nextschedule = (EditText) header.findViewById(R.id.collecting_visit_motify_header_nextschedule);
        nextdate = (EditText) header.findViewById(R.id.collecting_visit_motify_header_nextdate);
        docdate = (TextView) header.findViewById(R.id.collecting_visit_motify_header_docdate);
        org = (TextView) header.findViewById(R.id.collecting_visit_motify_header_org);
        address = (TextView) header.findViewById(R.id.collecting_visit_motify_header_address);
        // Unlike the other fields, the commit button is in the activity layout, not in the header.
        commit = (Button) findViewById(R.id.collecting_visit_motify_commit);
    }

    /**
     * 事件监听
     */
    public void setListenner() {
        super.setListenner();
        commit.setOnClickListener(this);
        nextdate.setOnClickListener(this);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions index opcEnumList directly, so visitTypeId always follows the
                // entry currently shown, including selections set from code.
                visitTypeId = opcEnumList.get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 事件监听
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.collecting_visit_motify_header_nextdate:
                // With the managed-dialog API, onCreateDialog builds the picker only the first
                // time for id 1 and reuses it after that, so its starting date is fixed when it is
                // first shown.
                showDialog(1);
                break;
            case R.id.collecting_visit_motify_commit:
                saveVisit();
                break;
            default:
                break;
        }
    }

    /**
     * 保存拜访信息
     */
    private void saveVisit() {
        // Commit does nothing until the visit has loaded.
        if (visit == null) {
            return;
        }
        // The loaded request object is reused for the save, so every field not edited on this
        // screen is sent back unchanged.
        visit.setServerName("visitserver");
        visit.setMethorName("Save");
        // The next date is sent exactly as the field shows it, either in the server's format or as
        // the picker's "year-month-day" text.
        visit.setNextDate(nextdate.getText().toString());
        visit.setNextPlan(nextschedule.getText().toString());
        visit.setTitle(visittitle.getText().toString());
        visit.setVisitTypeId(visitTypeId);
        visit.setDescription(visitdescription.getText().toString());
        // A separate callback is used so the save response is not handed to the activity's after,
        // which casts to FindVisitResponse.
        new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>() {

            @Override
            public void before() {
                if (dialog == null) {
                    dialog = new ProgressDialog(ClientVisitMotifyActivity.this);
                    dialog.setMessage("请稍等...");
                }
                dialog.show();
            }

            @Override
            public void after(SaveResponse t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A result of "1" counts as success; any other value shows the failure toast.
                showToast(t.getResult().equals("1") ? "成功" : "失败");
            }

        }, opcAplication, "com.dortalio.response.SaveResponse").execute(visit);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        super.initData();
        Intent intent = this.getIntent();
        if (intent != null) {
            visitId = intent.getStringExtra("VisitId");
        }
        title.setText("拜访记录");
        getVisit();
        getEmum();
        // Today's date seeds the picker. Calendar.MONTH is zero-based, so 1 is added here and
        // subtracted again in onCreateDialog; for example, MONTH 2 is stored as 3 and handed to
        // the picker as 2.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        month += 1;
    }

    /**
     * 拜访类型枚举
     */
    private void getEmum() {
        FindEnumRequest request = new FindEnumRequest();
        request.setTypeCode("VisitType");
        request.setMethorName("FindAll");
        request.setServerName("enumserver");
        new OpcLoadData<FindEnumResponse>(new LoadDataFromServer<FindEnumResponse>() {

            @Override
            public void before() {
                if (dialog == null) {
                    dialog = new ProgressDialog(ClientVisitMotifyActivity.this);
                    dialog.setMessage("请稍等...");
                }
                // The visit request may already be showing the shared dialog. This callback never
                // dismisses it; the visit response's after does.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            @Override
            public void after(FindEnumResponse t) {
                if (t != null) {
                    opcEnumList = t.getResult();
                    EnumAdapter adapter = new EnumAdapter(opcAplication, opcEnumList);
                    spinner.setAdapter(adapter);
                    // visitTypeId is still "" if the visit has not arrived yet, so nothing matches
                    // here and the selection is left to after.
                    for (OpcEnum e : opcEnumList) {
                        if (e.getId().equals(visitTypeId)) {
                            spinner.setSelection(opcEnumList.indexOf(e));
                            break;
                        }
                    }
                }
            }

        }, opcAplication, "com.dortalio.response.FindEnumResponse").execute(request);
    }

    /**
     * 获取拜访信息
     */
    private void getVisit() {
        FindByIdRequest request = new FindByIdRequest();
        request.setId(visitId);
        request.setMethorName("Find");
        request.setServerName("visitserver");
        new OpcLoadData<FindVisitResponse>(this, opcAplication, "com.dortalio.response.FindVisitResponse")
                .execute(request);
    }

    /**
     * 执行之前
     */
    public void before() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等...");
        }
        dialog.show();
    }

    /**
     * 执行之后
     */
    public void after(Object t) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        FindVisitResponse response = (FindVisitResponse) t;
        // The loaded request becomes the object that saveVisit later edits and sends.
        visit = response.getResult();
        if (visit != null) {
            pointName.setText(visit.getPoint());
            visitdate.setText(visit.getDocDate());
            employee.setText(visit.getEmployee());
            visittitle.setText(visit.getTitle());
            visitdescription.setText(visit.getDescription());
            nextschedule.setText(visit.getNextPlan());
            nextdate.setText(visit.getNextDate());
            docdate.setText(visit.getCreatedOn());
            org.setText(visit.getOrgFullName());
            address.setText(visit.getAddress());
            List<SingleVisitInfo> singles = visit.getItems();
            // Dots are flattened exactly as on the read-only screen: each item's first dot carries
            // the item name and the show flag "1", and items with no dots are skipped.
            if (singles != null && singles.size() != 0) {
                for (SingleVisitInfo s : singles) {
                    List<Dot> sDotList = s.getDots();
                    if (sDotList != null && sDotList.size() > 0) {
                        sDotList.get(0).setForm(s.getName());
                        sDotList.get(0).setIsShowForm("1");
                        dots.addAll(sDotList);
                    }
                }
            }
            // The visit's type is taken first, then the spinner is synced only if the enums have
            // already arrived; otherwise the enum callback does the matching.
            visitTypeId = visit.getVisitTypeId();
            if (opcEnumList != null && opcEnumList.size() > 0) {
                for (OpcEnum e : opcEnumList) {
                    if (e.getId().equals(visitTypeId)) {
                        spinner.setSelection(opcEnumList.indexOf(e));
                        break;
                    }
                }
            }
            updateListView();
        }
    }

    /**
     * 更新视图
     */
    private void updateListView() {
        // The header goes on before setAdapter; unlike the read-only screen, groups are not
        // expanded here.
        if (adapter == null) {
            adapter = new ClientVisitLookAdapter(this, dots);
            listView.addHeaderView(header);
            listView.setAdapter(adapter);
        } else if (dots != null) {
            adapter.setDots(dots);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The id is ignored, because the date picker is the only dialog this screen creates.
     */
    protected Dialog onCreateDialog(int id) {
        myDatePickerDialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based and nothing is zero-padded, so day 5 of the first
                // month is written as year + "-1-5".
                nextdate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, year, month - 1, day);
        return myDatePickerDialog;
    }

    /**
     * Adds nothing to DatePickerDialog and only passes its arguments through.
     */
    private class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
    }
}
