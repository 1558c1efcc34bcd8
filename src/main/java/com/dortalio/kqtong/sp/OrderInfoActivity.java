/*
 * Shows one order's details. The order id comes from the launching intent's "Id" extra or from
 * saved state, and is sent as a "Find" request to "orderserver" through OpcLoadData, which reports
 * back through before and after. before shows a progress dialog. after dismisses it and spreads
 * the returned flow over the list: recipient data in the header, money totals in the first footer,
 * order lines as rows, and one view per approval step in the second footer.
 */
package com.dortalio.kqtong.sp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.sp.adapter.OrderApproveFlowAdapter;
import com.dortalio.myview.OrderApproveView;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.FlowRely;
import com.dortalio.pojo.OrderApproveFlow;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.response.FindOrderApproveFlowResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoActivity extends BaseActivity3 implements LoadDataFromServer{

	LayoutInflater inflater;
	XListView listView;
	
	TextView docNum,pointName,rsvName,tel,address,remark,agent;
	LinearLayout agentLinearLayout;
	
	TextView total,discountMoney,tradeMoney,agreeText,description;
	LinearLayout footLinearLayout;

	OrderApproveFlowAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; after appends the order lines into this
	 * same object.
	 */
	List<ProductForSo> soList = new ArrayList<ProductForSo>();

	ProgressDialog dialog;

	/**
	 * Result of the last successful load; fillHeader reads every field it shows from here.
	 */
	OrderApproveFlow flow;
	
	/**
	 * Order id sent in the request; it survives recreation through the "Id" key of the saved
	 * bundle.
	 */
	String id;
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Id", id);
	};
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		id = savedInstanceState.getString("Id");
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// Reading the id before super.onCreate means any work the base class starts from its
		// onCreate already sees the restored id.
		if(savedInstanceState != null){
			id = savedInstanceState.getString("Id");
		}
		super.onCreate(savedInstanceState);
	}


	@Override
	public void findView() {
		setContentView(R.layout.activity_order_info);
		listView  = (XListView)findViewById(R.id.approve_confirm_listView);
		inflater = LayoutInflater.from(getApplicationContext());

		// The header holds the recipient fields, footer1 the three money totals, and footer2 the
		// container that fillFlowRely fills with approval steps; their child views are looked up
		// inside each inflated view.
		View header = inflater.inflate(R.layout.order_approve_flow_header,null);
		View footer1 = inflater.inflate(R.layout.order_approve_flow_footer,null);
		View footer2 = inflater.inflate(R.layout.order_approve_flow_footer3,null);

		listView.addHeaderView(header);
		listView.addFooterView(footer1);
		listView.addFooterView(footer2);

		footLinearLayout = (LinearLayout)footer2.findViewById(R.id.order_approve_flow_footer2_LinearLayout);

		// Both pull gestures are off because the page shows one fixed order and never reloads or
		// pages.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		docNum = (TextView)header.findViewById(R.id.order_approve_flow_header_docNum);
		pointName = (TextView)header.findViewById(R.id.order_approve_flow_header_pointName);
		rsvName = (TextView)header.findViewById(R.id.order_approve_flow_header_name);
		tel = (TextView)header.findViewById(R.id.order_approve_flow_header_tel);
		address = (TextView)header.findViewById(R.id.order_approve_flow_header_address);
		remark = (TextView)header.findViewById(R.id.order_approve_flow_header_remark);
		agent = (TextView)header.findViewById(R.id.order_approve_flow_header_agent);
		agentLinearLayout = (LinearLayout)header.findViewById(R.id.order_approve_flow_header_agentLinearLayout);

		total = (TextView)footer1.findViewById(R.id.order_approve_flow_footer_total);
		discountMoney = (TextView)footer1.findViewById(R.id.order_approve_flow_footer_discountMoney);
		tradeMoney = (TextView)footer1.findViewById(R.id.order_approve_flow_footer_tradeMoney);

		super.findView();

	}


	@Override
	public void setListenner() {
		super.setListenner();
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
	}


	@Override
	public void initData() {
		super.initData();
		title.setText("订单明细");
		Intent intent = getIntent();
		// An id in the intent wins over a restored one; with no extra, the id from saved state is
		// kept.
		if(intent != null){
			String i_id =intent.getStringExtra("Id");
			if(i_id != null) {id = i_id;}
		}
		getInfo();
	}

	private void getInfo(){
		FindIdNameRequest request = new FindIdNameRequest();
		request.setServerName("orderserver");
		request.setMethorName("Find");
		request.setId(id);

		new OpcLoadData<FindOrderApproveFlowResponse>(this,opcAplication,"com.dortalio.response.FindOrderApproveFlowResponse").execute(request);
	}

	@Override
	public void before() {
		// The dialog is made once and reused, and shown only if not already up, so repeated loads
		// do not stack dialogs.
		if(dialog == null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}


	@Override
	public void after(Object t) {
		// Dismiss whenever the dialog is still shown, including while the activity is finishing.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		// Each part is filled only when its data exists: a null flow leaves every view empty, a
		// null line list adds no rows, and a null approval list adds no step views.
		if(t != null){
			FindOrderApproveFlowResponse response = (FindOrderApproveFlowResponse)t;
			if(response != null){
				flow = response.getResult();
				if(flow != null){					
					List<FlowRely> flowRely = flow.getFlowRely();
					fillHeader();
					List<ProductForSo> list = flow.getLines();
					if(list != null){
						soList.addAll(list);
						updateListView();
					}
					if(flowRely != null){
						fillFlowRely(flowRely);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private void fillHeader(){
		docNum.setText(flow.getDocNo());
		pointName.setText(flow.getPoint());
		rsvName.setText(flow.getRcvPerson());
		tel.setText(flow.getRcvPhone());
		address.setText(flow.getRcvAddress());
		remark.setText(flow.getDescription());
		agent.setText(flow.getSender());
		total.setText(flow.getTotalMoney());
		discountMoney.setText(flow.getDiscountMoney());
		tradeMoney.setText(flow.getTradeMoney());
	}

	/**
	 * Each approval entry becomes a new OrderApproveView inserted at index 0, 1, 2 and so on, so
	 * three entries appear in list order ahead of any views footLinearLayout already holds; each
	 * view shows employee, status, creation time and reply.
	 */
	private void fillFlowRely(List<FlowRely> flowRely){
		
		if(flowRely.size() > 0){
			int index = 0;
			for(FlowRely fr : flowRely){
				OrderApproveView view = new OrderApproveView(this,null);
				footLinearLayout.addView(view,index++);
				view.getNameTV().setText(fr.getEmployee());
				view.getResultTV().setText(fr.getStatus());
				view.getDateTV().setText(fr.getCreatedOn());
				view.getInfoTV().setText(fr.getReply());
			}
		}
	}

	private void updateListView(){
		// The adapter is created once and bound to soList itself; later calls do nothing, so the
		// rows depend on soList already holding the lines at this first call.
		if(adapter == null){
			adapter = new OrderApproveFlowAdapter(this, soList);
			listView.setAdapter(adapter);
		}
	}
}
