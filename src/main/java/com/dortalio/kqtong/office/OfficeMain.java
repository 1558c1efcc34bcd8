/*
 * Builds the office menu page: it inflates a layout holding an expandable menu list and a manager
 * button, fills the list from the menu groups passed in, and starts a screen for each tapped menu
 * entry. The constructor stores the activity, application, title and menus before calling
 * findView, which reads the title and menus, so that order must hold. Menu taps reach onClick,
 * which maps the entry's code tag to an activity and opens it with a fade transition. Group
 * headers never collapse, because group clicks are swallowed and every group is expanded.
 */
package com.dortalio.kqtong.office;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.adapter.MenuAdapter;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.kqtong.message.SendLeaveActivity;
import com.dortalio.kqtong.message.SendMessageActivity;
import com.dortalio.kqtong.message.SendRenwuActivity;
import com.dortalio.kqtong.message.SendShareActivity;
import com.dortalio.kqtong.message.SendWorkOutActivity;
import com.dortalio.kqtong.message.ShenPiActivity;

import java.util.List;

public class OfficeMain extends BaseMain {
	/**
	 * Fields must be set before findView runs, because it sets the header text from title and
	 * builds the adapter from menus; setListener and initData do nothing here.
	 */
	public OfficeMain(MainActivity pActivity,List<MenuGroup> pmenus,String ptitle) {
		activity = pActivity;
		opcApplication = pActivity.opcAplication;
		title = ptitle;
		menus = pmenus;
		findView();
		setListener();
		initData();
	}
	
	ExpandableListView listView;
	TextView headTitle;
	String title;
	MenuAdapter adapter;
	List<MenuGroup> menus;
	Button manager;
	
	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		view = activity.getLayoutInflater().inflate(R.layout.main_office, null);
		listView = (ExpandableListView)view.findViewById(R.id.office_listView);
		headTitle = (TextView)view.findViewById(R.id.main_title);
		manager = (Button)view.findViewById(R.id.oa_manager);

		headTitle.setText(title);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so tapping a group header neither
				// collapses nor expands it; together with updateListView expanding every group,
				// all entries stay visible.
				return true;
			}
		});
		
		manager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,OAManagerActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		
		String name = activity.getString(R.string.app_name);
		// When the app_name string resource equals this particular name, the manager button is
		// hidden, so that build offers no way into the manager screen from here.
		if(name != null && name.equals("客勤通")){
			manager.setVisibility(View.GONE);
		}

		updateListView();
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData() {
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
			case R.id.menu_LinearLayout:{
				// The row's tag carries the menu code; a null tag, or a code matched by none of
				// the branches below, leaves intent null and the tap does nothing.
				String code = (String)v.getTag();
				if(code != null){
					//考勤
					if(code.equals("Sign.SignIn")){
						intent = new Intent(activity,SignActivity.class);
						// Both sign codes open the same screen, and the SignType extra picks the
						// mode: "0" for the SignIn code and "1" for the SingOut code.
						intent.putExtra("SignType", "0");
					}else if(code.equals("Sign.SingOut")){
						intent = new Intent(activity,SignActivity.class);
						intent.putExtra("SignType", "1");
					}else if(code.equals("Sign.MySign")){
						intent = new Intent(activity,CheckOnWorkActivity.class);
					}else if(code.equals("Sign.SignTable")){
						intent = new Intent(activity,SignTableActivity.class);
					}else if(code.equals("Sign.Check")){
						intent = new Intent(activity,EmployeeActivity.class);
					}else if(code.equals("Sign.Track")){
						intent = new Intent(activity,TrackListActivity.class);
					}
					//动态
					else if(code.equals("Dynamic.WorkRep")){
						intent = new Intent(activity,NoteAddActivity.class);
					}else if(code.equals("Dynamic.Task")){
						intent = new Intent(activity,SendRenwuActivity.class);
					}else if(code.equals("Dynamic.Approve")){
						intent = new Intent(activity,ShenPiActivity.class);
					}else if(code.equals("Dynamic.Leave")){
						intent = new Intent(activity,SendLeaveActivity.class);
					}
					//共享
					else if(code.equals("Dynamic.Share")){
						intent = new Intent(activity,SendShareActivity.class);
					}else if(code.equals("Dynamic.Message")){
						intent = new Intent(activity,SendMessageActivity.class);
					}else if(code.equals("Dynamic.Travel")){
						intent = new Intent(activity,SendWorkOutActivity.class);
					}else if(code.equals("Dynamic.List")){
						intent = new Intent(activity,DynamicQueryActivity.class);
					}
					//工作日志
					else if(code.equals("Dynamic.WorkRepList")){
						intent = new Intent(activity,NoteActivity.class);
					}
					//任务列表
					else if(code.equals("Dynamic.TaskList")){
						intent = new Intent(activity,RenWuListActivity.class);
					}
					//OA
					else if(code.equals("OA.AddressList")){
						intent = new Intent(activity,ContactsActivity.class);
					}else if(code.equals("OA.Notice")){
						intent = new Intent(activity,OfficeNoticeActivity.class);
					}
					if(intent != null){
						activity.startActivity(intent);
						activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
				}
				break;
			}
		}
	}

	void updateListView(){
		if(adapter == null){
			// The adapter is created and attached only once and is handed this object; later calls
			// reuse it and only re-expand the groups.
			adapter = new MenuAdapter(activity, menus,this);
			listView.setAdapter(adapter);
		}
		// Expands each group by index, so three groups give expandGroup(0), expandGroup(1) and
		// expandGroup(2).
		for(int i = 0 ; i < adapter.getGroupCount() ; i++){
			listView.expandGroup(i);
		}
	}
}
