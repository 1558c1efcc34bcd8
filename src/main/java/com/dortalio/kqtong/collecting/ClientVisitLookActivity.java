/*
 * Shows one visit record read-only, fetched by the id passed in the "VisitId" extra. initData
 * calls getVisit, which sends a "Find" request to "visitserver" with this activity as the
 * callback. before shows a progress dialog. after fills the header fields and flattens each visit
 * item's dots into one list, which updateListView shows below the header with every group
 * expanded. The loaded visit is shared state: the top button does nothing until after has stored a
 * non-null visit.
 */
package com.dortalio.kqtong.collecting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.ClientVisitLookAdapter;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.message.DynamicBigImgActivity;
import com.dortalio.kqtong.visit.YYVisitSignActivity;
import com.dortalio.myview.XExtendableListView;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.SingleVisitInfo;
import com.dortalio.request.FindByIdRequest;
import com.dortalio.request.SaveVisitRequest;
import com.dortalio.response.FindVisitResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class ClientVisitLookActivity extends BaseActivityForOneButton implements LoadDataFromServer {
    TextView address, pointName, visitdate, employee, visittitle, nextschedule, org, signoutaddress, linkPerson,
            telPhone, timeLen, pointAddr,signtime,leavetime;
    ImageView call;
    XExtendableListView listView;
    ClientVisitLookAdapter adapter;
    View header;
    LayoutInflater inflater;
    String visitId;
    ProgressDialog dialog;
    SaveVisitRequest visit;
    /**
     * Flat list of every item's dots, filled by after and handed to the adapter.
     */
    List<Dot> dots = new ArrayList<Dot>();

    @SuppressLint("InflateParams")
    @Override
    public void findView() {
        setContentView(R.layout.collecting_visit_look);
        super.findView();
        inflater = LayoutInflater.from(this);
        listView = (XExtendableListView) findViewById(R.id.collecting_visit_look_listView);
        // The header is inflated without a parent, so its views are looked up on header rather
        // than on the activity until addHeaderView attaches it.
        header = inflater.inflate(R.layout.collecting_visit_look_header, null);
        pointName = (TextView) header.findViewById(R.id.collecting_visit_look_header_point);
        visitdate = (TextView) header.findViewById(R.id.collecting_visit_look_header_visitdate);
        employee = (TextView) header.findViewById(R.id.collecting_visit_look_header_employee);
        visittitle = (TextView) header.findViewById(R.id.collecting_visit_look_header_visittitle);
        nextschedule = (TextView) header.findViewById(R.id.collecting_visit_look_header_nextschedule);
        org = (TextView) header.findViewById(R.id.collecting_visit_look_header_org);
        address = (TextView) header.findViewById(R.id.collecting_visit_look_header_address);
        signoutaddress = (TextView) header.findViewById(R.id.collecting_visit_look_header_signoutaddress);
        linkPerson = (TextView) header.findViewById(R.id.collecting_visit_look_header_linkPerson);
        telPhone = (TextView) header.findViewById(R.id.collecting_visit_look_header_telPhone);
        timeLen = (TextView) header.findViewById(R.id.collecting_visit_look_header_timeLen);
        pointAddr = (TextView) header.findViewById(R.id.collecting_visit_look_header_pointaddress);
        call = (ImageView) header.findViewById(R.id.collecting_visit_look_header_call);
        signtime = (TextView) header.findViewById(R.id.collecting_visit_look_header_signtime);
        leavetime = (TextView) header.findViewById(R.id.collecting_visit_look_header_leavetime);
        // Pull-to-load and pull-to-refresh are switched off because the list is filled once, from
        // a single request.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so tapping a group header cannot
                // collapse the groups that updateListView expanded.
                return true;
            }
        });
    }

    /**
     * 事件监听
     */
    public void setListenner() {
        super.setListenner();
        call.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        super.onClick(v);
        // The top button starts the visit flow for the loaded visit's point and is ignored while
        // visit is still null.
        if (v.getId() == R.id.top_one_button__ok) {
            if (visit != null) {
            	
            	Intent intent = null;
            	// 按产品类型进入不同的拜访流程
            	if(this.opcAplication.productType != null && "YYVist".equals(this.opcAplication.productType)){
            		intent = new Intent(this, YYVisitSignActivity.class);
            	}else{
            		intent = new Intent(this, VisitStepActivity.class);
            		intent.putExtra("Activity", "DistributeListActivity");
            	}
            	
                startActivity(intent);
                // The new activity is created only after this click handler returns, so it still
                // sees these application-wide values set after startActivity.
                opcAplication.currentPointId = visit.getPointId();
                opcAplication.visitEntry = "ClientVisitLookActivity";
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        }
        if (v.getId() == R.id.collecting_visit_look_header_call) {
            // An empty phone field, meaning no number was loaded, returns without dialing.
            String telNum = telPhone.getText().toString();
            if (telNum == null) {
                return;
            }
            if (telNum.equals("")) {
                return;
            }
            // ACTION_CALL dials immediately without a confirmation screen.
            Intent intenttel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telNum));
            startActivity(intenttel);
        }

        // Any of the eight item image views opens the full-size viewer, using the URL held in the
        // clicked view's tag.
        if (v.getId() == R.id.visit_look_item_group_image1 || v.getId() == R.id.visit_look_item_group_image2
                || v.getId() == R.id.visit_look_item_group_image3 || v.getId() == R.id.visit_look_item_group_image4
                || v.getId() == R.id.visit_look_item_group_image5 || v.getId() == R.id.visit_look_item_group_image6
                || v.getId() == R.id.visit_look_item_group_image7 || v.getId() == R.id.visit_look_item_group_image8) {
            String url = (String) v.getTag();
            Intent intent = new Intent(this, DynamicBigImgActivity.class);
            intent.putExtra("Url", url);
            startActivity(intent);
        }
    }

    /**
     * 初始化数据
     */
    public void initData() {
        super.initData();
        Intent intent = this.getIntent();
        if (intent != null) {
            // If the extra is absent, visitId stays null and the request is still sent with a null
            // id.
            visitId = intent.getStringExtra("VisitId");
        }
        title.setText("拜访记录");
        getVisit();
    }

    /**
     * 根据ID获取拜访信息
     */
    private void getVisit() {
        FindByIdRequest request = new FindByIdRequest();
        request.setId(visitId);
        request.setMethorName("Find");
        request.setServerName("visitserver");
        // Passing this as the callback routes the response to before and after below; the class
        // name string tells the loader which response type to build.
        new OpcLoadData<FindVisitResponse>(this, opcAplication, "com.dortalio.response.FindVisitResponse")
                .execute(request);
    }

    /**
     * 执行之前
     */
    public void before() {
        // The dialog is created on the first call and reused afterwards.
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
        // The dialog is dismissed before the null check, so a request that returns no response
        // still clears the spinner and leaves the fields blank.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (t != null) {
            FindVisitResponse response = (FindVisitResponse) t;
            visit = response.getResult();
            if (visit != null) {
                pointName.setText(visit.getPoint());
                visitdate.setText(visit.getDocDate());
                employee.setText(visit.getEmployee());
                visittitle.setText(visit.getDescription());
                nextschedule.setText(visit.getNextPlan());
                org.setText(visit.getOrgFullName());
                address.setText(visit.getAddress());
                signoutaddress.setText(visit.getLeaveAddr());
                linkPerson.setText(visit.getLinkPerson());
                timeLen.setText(visit.getSpanTime());
                telPhone.setText(visit.getTelePhone());
                pointAddr.setText(visit.getPointAddr());
                signtime.setText(visit.getEnterDate());
                leavetime.setText(visit.getLeaveDate());

                List<SingleVisitInfo> singles = visit.getItems();
                if (singles != null) {
                    for (SingleVisitInfo s : singles) {
                        List<Dot> sDotList = s.getDots();
                        // Each item's dot list is tagged on its first dot with the item name,
                        // which marks where the item's section starts. Example: items A [d1, d2],
                        // B [], C [d3] give dots = [d1 (form A, shown "1"), d2, d3 (form C, shown
                        // "1")], and B is skipped.
                        if (sDotList != null && sDotList.size() > 0) {
                            sDotList.get(0).setForm(s.getName());
                            sDotList.get(0).setIsShowForm("1");
                            dots.addAll(sDotList);
                        }
                    }
                }
                updateListView();
            }
        }
    }

    /**
     * 更新视图
     */
    private void updateListView() {
        // The first call adds the header before setAdapter, then expands every group; later calls
        // only rebind the same list and refresh.
        if (adapter == null) {
            adapter = new ClientVisitLookAdapter(this, dots);
            listView.addHeaderView(header);
            listView.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {// 循环遍历列表中的分组
                listView.expandGroup(i);
            }
        } else if (dots != null) {
            adapter.setDots(dots);
            adapter.notifyDataSetChanged();
        }
    }

}
