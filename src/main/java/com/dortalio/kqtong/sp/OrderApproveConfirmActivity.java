/*
 * Loads one order's approval detail by id and lets the user record a decision on it. initData
 * resolves id and approveType and calls getInfo. after fills the header, the product lines and the
 * past approval records, and sets up the decision controls from the current flow step. The three
 * radio buttons are grouped by hand: each click unchecks the other two and sets flowResult to
 * "ok", "no" or "last". The top button calls save, which sends the decision with flowIndex and the
 * reply text; on status "1" it reopens the order list and finishes.
 */
package com.dortalio.kqtong.sp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortalio.entity.ProductForSo;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.sp.adapter.OrderApproveFlowAdapter;
import com.dortalio.myview.OrderApproveView;
import com.dortalio.myview.XListView;
import com.dortalio.pojo.Flow;
import com.dortalio.pojo.FlowRely;
import com.dortalio.pojo.OrderApproveFlow;
import com.dortalio.request.FindIdNameRequest;
import com.dortalio.request.SaveOrderApproveRequest;
import com.dortalio.response.FindOrderApproveFlowResponse;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单审核详情界面
 * 
 */
public class OrderApproveConfirmActivity extends BaseActivityForOneButton implements LoadDataFromServer{
	
	XListView listView;
	LayoutInflater inflater;
	LinearLayout footLinearLayout;
	/**
	 * Order id from the "Id" extra or saved state; it is the request id in getInfo and the docId
	 * in save.
	 */
	String id;
	/**
	 * "Agent" shows the agent row and the agent title; any other value shows the enterprise
	 * layout.
	 */
	String approveType;
	LinearLayout agreeLinearLayout;
	LinearLayout agentLinearLayout;
	LinearLayout lastagreeLinearLayout;
	LinearLayout approveLayout;
	RadioButton agreeRadio;
	RadioButton disagreeRadio;
	RadioButton lastAgreeRadio;
	TextView agreeText;
	TextView description;
	EditText info;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ApproveType", approveType);
		outState.putString("Id", id);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		id=savedInstanceState.getString("Id");
		approveType=savedInstanceState.getString("ApproveType");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate so both values are in place before any setup the base
		// class runs; initData prefers intent extras over them.
		if (savedInstanceState != null) {
			id=savedInstanceState.getString("Id");
			approveType=savedInstanceState.getString("ApproveType");
		}
		super.onCreate(savedInstanceState);
	}
	
	TextView address;
	TextView remark;
	TextView agent;
	TextView total;
	TextView discountMoney;
	TextView tradeMoney;
	TextView docNum;
	TextView pointName;
	TextView rsvName;
	TextView tel;
	List<ProductForSo> soList=new ArrayList<ProductForSo>();
	
	@Override
	public void findView() {
		this.setContentView(R.layout.activity_approve_confirm);
		listView=(XListView) findViewById(R.id.approve_confirm_listView);
		inflater=LayoutInflater.from(getApplicationContext());
		
		// The header holds the order number and recipient details. The first footer holds the
		// totals. The second footer holds the approval history and the decision controls.
		View headView=inflater.inflate(R.layout.order_approve_flow_header, null);
		View footView=inflater.inflate(R.layout.order_approve_flow_footer, null);
		View footView2=inflater.inflate(R.layout.order_approve_flow_footer2, null);
		
		listView.addHeaderView(headView);
		listView.addFooterView(footView);
		listView.addFooterView(footView2);
		footLinearLayout=(LinearLayout) footView2.findViewById(R.id.order_approve_flow_footer2_LinearLayout);
		
		// Both pull actions are off because the detail is fetched once, from initData.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		docNum=(TextView) headView.findViewById(R.id.order_approve_flow_header_docNum);
		pointName=(TextView) headView.findViewById(R.id.order_approve_flow_header_pointName);
		rsvName=(TextView) headView.findViewById(R.id.order_approve_flow_header_name);
		tel=(TextView) headView.findViewById(R.id.order_approve_flow_header_tel);
		address=(TextView) headView.findViewById(R.id.order_approve_flow_header_address);
		remark=(TextView) headView.findViewById(R.id.order_approve_flow_header_remark);
		agent=(TextView) headView.findViewById(R.id.order_approve_flow_header_agent);
		agentLinearLayout=(LinearLayout) headView.findViewById(R.id.order_approve_flow_header_agentLinearLayout);
		
		total=(TextView) footView.findViewById(R.id.order_approve_flow_footer_total);
		discountMoney=(TextView) footView.findViewById(R.id.order_approve_flow_footer_discountMoney);
		tradeMoney=(TextView) footView.findViewById(R.id.order_approve_flow_footer_tradeMoney);			
		description=(TextView) footView2.findViewById(R.id.order_approve_flow_footer2_description);		
		info=(EditText) footView2.findViewById(R.id.order_approve_flow_footer2_edit_info);
		approveLayout=(LinearLayout) footView2.findViewById(R.id.order_approve_flow_footer2_approveLayout);
		agreeLinearLayout=(LinearLayout) footView2.findViewById(R.id.order_approve_flow_footer2_agreeLinearLayout);
		lastagreeLinearLayout=(LinearLayout) footView2.findViewById(R.id.order_approve_flow_footer2_lastagreeLinearLayout);
		agreeRadio=(RadioButton) footView2.findViewById(R.id.order_approve_flow_footer2_agree);
		disagreeRadio=(RadioButton) footView2.findViewById(R.id.order_approve_flow_footer2_noagree);
		lastAgreeRadio=(RadioButton) footView2.findViewById(R.id.order_approve_flow_footer2_lastagree);
		agreeText=(TextView) footView2.findViewById(R.id.order_approve_flow_footer2_agreeText);
		super.findView();
	}

	@Override
	public void setListenner() {
		agreeRadio.setOnClickListener(this);
		disagreeRadio.setOnClickListener(this);
		lastAgreeRadio.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			save();
			break;
		// Each click clears the other two radios by hand, and flowResult follows the radio clicked
		// last.
		case R.id.order_approve_flow_footer2_agree:{
			disagreeRadio.setChecked(false);
			lastAgreeRadio.setChecked(false);
			flowResult="ok";
			break;
		}
		case R.id.order_approve_flow_footer2_noagree:{
			agreeRadio.setChecked(false);
			lastAgreeRadio.setChecked(false);
			flowResult="no";
			break;
		}
		case R.id.order_approve_flow_footer2_lastagree:{
			agreeRadio.setChecked(false);
			disagreeRadio.setChecked(false);
			flowResult="last";
			break;
		}
		default:
			break;
		}
	}
	
	OrderApproveFlow flow;
	
	@Override
	public void initData() {
		super.initData();
		this.topButton.setText("审批确认");
		Intent intent=getIntent();
		if (intent!=null) {
			String i_id=intent.getStringExtra("Id");
			String i_approveType=intent.getStringExtra("ApproveType");
			// Intent extras win; saved values only fill in an extra that is missing.
			if (null==i_id) {
				i_id=id;
			}
			id=i_id;
			if (null==i_approveType) {
				i_approveType=approveType;
			}
			approveType=i_approveType;
		}
		
		if (approveType!=null&&approveType.equals("Agent")) {
			this.title.setText("经销商订单审核");
			agentLinearLayout.setVisibility(View.VISIBLE);
		}
		else {
			this.title.setText("企业订单审核");
			agentLinearLayout.setVisibility(View.GONE);
		}
		
		getInfo();
	}
	
	private void getInfo(){
		FindIdNameRequest request=new FindIdNameRequest();
		request.setServerName("orderserver");
		request.setMethorName("FindApprove");
		request.setId(id);
		new OpcLoadData<FindOrderApproveFlowResponse>( this, opcAplication, "com.dortalio.response.FindOrderApproveFlowResponse").execute(request);
	}
	
	OrderApproveFlowAdapter adapter;
	ProgressDialog dialog;
	
	/**
	 * Only the first call creates and attaches the adapter; later calls do nothing.
	 */
	private void updateListView(){
		if (adapter==null) {
			adapter=new OrderApproveFlowAdapter(this, soList);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Index of the current flow step; "-1" means no step is pending. It is sent back unchanged in
	 * save.
	 */
	String flowIndex;
	/**
	 * "0" makes the agree label name the next approver, and "1" makes save send an approval as
	 * "last".
	 */
	String thisLast;
	
	
	@Override
	public void before() {
		if (dialog==null) {
			dialog=new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Unlike the list screen, the dialog shows on every load that runs through this callback.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		if (dialog.isShowing()&&!isFinishing()) {
			dialog.dismiss();
		}
		if (t!=null) {
			FindOrderApproveFlowResponse response=(FindOrderApproveFlowResponse) t;
			if (response!=null) {
				flow=response.getResult();
				if (flow!=null) {
					List<FlowRely> flowRely=flow.getFlowRely();
					Flow fw=flow.getFlow();
					
					// Header and totals are filled first, then the product lines, then the
					// history, and the decision controls last.
					fillHeader();
					
					List<ProductForSo> list=flow.getLines();
					if (list!=null) {
						// Lines are appended to soList; this screen requests the detail once per
						// initData.
						soList.addAll(list);
						updateListView();
					}
					
					if (flowRely!=null) {
						fillFlowRely(flowRely);
					}
					
					if (fw!=null) {
						fillFwRely(fw);
					}
					
				}
			}
		}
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
	
	private void fillFwRely(Flow fw){
		flowIndex=fw.getFlowIndex();
		// flow index -1: nothing left to approve, only show the flow name
		if (flowIndex!=null&&flowIndex.equals("-1")) {
			approveLayout.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			this.topButton.setVisibility(View.GONE);
			description.setVisibility(View.VISIBLE);
			description.setText(fw.getFlowName());
		}
		else {
			thisLast=fw.getThisLast();
			// With thisLast "0" the agree label names the next approver taken from NextTo; any
			// other value keeps the layout's text.
			if (thisLast!=null&&thisLast.equals("0")) {
				agreeText.setText("同意,将流转至"+fw.getNextTo()+"继续审批");
			}
			
			String isLast=fw.getIsLast();
			// Hides the "last agree" option when IsLast is present and not "1"; a null IsLast
			// leaves the option visible.
			if (isLast!=null&&!isLast.equals("1")) {
				lastagreeLinearLayout.setVisibility(View.GONE);
			}
			// Agree is the default. flowResult is set directly because setChecked does not go
			// through onClick.
			agreeRadio.setChecked(true);
			disagreeRadio.setChecked(false);
			lastAgreeRadio.setChecked(false);
			flowResult="ok";
		}			
	}
	
	private void fillFlowRely(List<FlowRely> flowRely){
		int num=flowRely.size();
		// Views are inserted at positions 0, 1, 2 and so on, so the history keeps the list order
		// and comes before whatever the layout already holds.
		if (num>0) {
			int index=0;
			for (FlowRely fr:flowRely) {
				OrderApproveView orderApproveView=new OrderApproveView(this, null);
				footLinearLayout.addView(orderApproveView, index++);
				orderApproveView.getNameTV().setText(fr.getEmployee());
				orderApproveView.getResultTV().setText(fr.getStatus());
				orderApproveView.getDateTV().setText(fr.getCreatedOn());
				orderApproveView.getInfoTV().setText(fr.getReply());
			}
		}
	}
	
	/**
	 * Starts as "ok" to match the agree radio that fillFwRely checks by default.
	 */
	String flowResult="ok";
	
	void save(){
		SaveOrderApproveRequest request=new SaveOrderApproveRequest();
		request.setDocId(id);
		request.setFlowIndex(flowIndex);
		// The reply is sent as typed, untrimmed, and may be empty.
		request.setReply(info.getText().toString());
		// on the last step an approval is sent as "last"
		if (thisLast!=null&&thisLast.equals("1")) {
			// A "no" or an explicit "last" passes through unchanged.
			request.setFlowResult(flowResult.equals("ok")?"last":flowResult);
		}
		else {
			request.setFlowResult(flowResult);
		}	
		
		request.setServerName("orderserver");
		request.setMethorName("Approve");
		
		// A separate callback is used so the SaveResponse does not reach the activity's after,
		// which casts its argument to a flow response.
		new OpcLoadData<SaveResponse>(new LoadDataFromServer<SaveResponse>(){

			@Override
			public void before() {
				// Reuses the dialog made by the detail load; if none exists, no dialog is shown.
				if (dialog!=null&&!dialog.isShowing()) {
					dialog.show();
				}
				
			}

			@Override
			public void after(SaveResponse t) {
				if (dialog.isShowing()&&!isFinishing()) {
					dialog.dismiss();
				}
				
				if(t==null){
					showToast("审批失败");
				}else{
					String result = t.getStatus();
					String mes=t.getMsg();
					// Status "1" counts as success: the order list is opened again and this screen
					// finishes.
					if(result.equals("1")){
						Intent intent=new Intent(OrderApproveConfirmActivity.this,OrderApproveActivity.class);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						OrderApproveConfirmActivity.this.finish();
					}else{
						// On any other status the server message is shown only if it is non-empty;
						// otherwise nothing appears.
						if (mes!=null && !mes.equals("")) {
							showToast(mes);
						}
					}
				}
				
			}}, opcAplication, "com.dortalio.response.SaveResponse").execute(request);
	}
	
}
