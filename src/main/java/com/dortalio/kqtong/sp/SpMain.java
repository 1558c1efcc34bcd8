/*
 * Builds the order-section menu page: a list of menu groups that are all expanded and stay
 * expanded, whose rows carry a code string in their tag. The constructor inflates the view first,
 * then wires listeners and loads data. onClick maps each code to an activity and starts it with a
 * fade transition.
 */
package com.dortalio.kqtong.sp;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.adapter.MenuAdapter;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.DealTotalActivity;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.kqtong.rest.InitDataActivity2;

import java.util.List;

public class SpMain extends BaseMain{
	ExpandableListView listView;
	MenuAdapter adapter;
	TextView headTitle;
	String title;
	List<MenuGroup> menus;
	public SpMain(MainActivity activity,List<MenuGroup> menus,String title) {
		this.activity = activity;
		opcApplication = activity.opcAplication;
		this.title = title;
		this.menus = menus;
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		this.view = activity.getLayoutInflater().inflate(R.layout.main_sp, null);
		listView = (ExpandableListView) view.findViewById(R.id.sp_listView);
		headTitle = (TextView) view.findViewById(R.id.main_title);
		headTitle.setText(title);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click stops groups from collapsing, so the expansion done
				// in updateListView stays in place.
				return true;
			}
		});
		updateListView();
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.menu_LinearLayout:
			String code = (String) v.getTag();
			if(code != null){
				if(code.equals("Order.Add")){
					// While points have not loaded, adding an order goes through the data-init
					// screen first, with "SpOrderSoActivity" passed as the screen to reach
					// afterwards.
					if(!activity.isLoadPointSuccess){
						intent = new Intent(activity, InitDataActivity2.class);
						intent.putExtra("Activity", "SpOrderSoActivity");
					}else{
						intent = new Intent(activity, SpOrderSoActivity.class);
					}
				}else if(code.equals("Order.List")){
					intent = new Intent(activity, OrderListActivity.class);
				}else if(code.equals("Order.Stat")){
					intent = new Intent(activity, DealTotalActivity.class);
				}
				else if(code.equals("Order.ApproveList")){
					//审批
					intent = new Intent(activity, OrderApproveActivity.class);
				}else if(code.equals("Order.AgentApproveList")){
					//代提审批
					intent = new Intent(activity, OrderApproveActivity.class);
					// Agent approvals reuse the approval screen and are told apart only by this
					// extra.
					intent.putExtra("ApproveType", "Agent");
				}else if(code.equals("Order.RepPointMoney")){
					//收款情况
					intent = new Intent(activity, OrderIncomeActivity.class);
				}
				// A code with no match leaves intent null, so nothing starts.
				if(intent != null){
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
			break;

		default:
			break;
		}
	}
	
	void updateListView(){
		// The adapter is created only once, but every call expands all groups again.
		if(adapter == null){
			adapter = new MenuAdapter(activity, menus,this);
			listView.setAdapter(adapter); 
		}
		for (int i = 0; i < adapter.getGroupCount(); i++) {
	        listView.expandGroup(i);
	    }
	}
}
