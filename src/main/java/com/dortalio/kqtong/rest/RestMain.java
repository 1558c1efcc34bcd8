/*
 * Builds the settings page view shown inside MainActivity: an expandable menu whose groups stay
 * open, with an exit row as its footer. Menu rows carry a string code in their tag, and onClick
 * maps each code to the activity it opens. The exit row sends an "exit" broadcast, clears the
 * login flag, cancels the service alarm and finishes every activity the application tracks.
 */
package com.dortalio.kqtong.rest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import com.dortalio.adapter.MenuAdapter;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.BaseMain;

import java.util.List;

public class RestMain extends BaseMain {
	
	TextView headTitle;
	
	LinearLayout exit;
	ExpandableListView listView;
	LayoutInflater inflater;
	MenuAdapter adapter;
	
	List<MenuGroup> menus; 
	String title;

	public RestMain(MainActivity activity,List<MenuGroup> menus,String title) {
		super();
		this.activity = activity;
		this.opcApplication = activity.opcAplication;
		// title and inflater must be set before findView runs, because findView writes title into
		// the header and inflates the footer with inflater.
		this.title=title;

		this.menus = menus;
		
		inflater = LayoutInflater.from(activity);
		
		// findView creates the exit row, so it must come before setListener attaches the click
		// handler to it.
		findView();
		setListener();
		initData();
	}
	
	@Override
	public void setListener() {
		super.setListener();
		exit.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void findView() {
		view = activity.getLayoutInflater().inflate(R.layout.main_rest, null);
		listView = (ExpandableListView) view.findViewById(R.id.rest_listView);
		headTitle = (TextView) view.findViewById(R.id.main_title);
		headTitle.setText(title);
		
		// This local view shadows the field; the exit row lives in a separately inflated footer.
		View view = inflater.inflate(R.layout.view_exit, null);
		exit = (LinearLayout) view.findViewById(R.id.rest_main_exit);
		listView.addFooterView(view);
		
		
		// Consuming every group click stops groups from collapsing, so the menu stays fully
		// expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}});
		
		updateListView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.rest_main_department:
				intent=new Intent(activity, OrgListActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			
			case R.id.rest_main_addclassmate:
				intent=new Intent(activity, AddClassmateActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				break;
			case R.id.rest_main_exit:
				intent=new Intent(activity, CommandReceiver.class);
				intent.setAction("exit");
				activity.sendBroadcast(intent);
				
				// Clearing IsLogining in preferences marks the user as logged out before the open
				// activities are finished.
				PreferencesUtils.putBoolean(opcApplication, "IsLogining", false);
				closeAlarm();
				
				for (Activity a : opcApplication.activityList) {
					a.finish();
				}
				break;
			case R.id.menu_LinearLayout:
				// A null tag or an unrecognised code leaves intent null, so nothing opens; codes
				// must match exactly.
				String code=(String) v.getTag();
				if(code!=null){
					if(code.equals("UserInfo")){
						intent=new Intent(activity, OfficeUserInfo.class);
					}else{
						if(code.equals("ChangePassword")){//修改密码
							intent = new Intent(activity, OfficeUserPassword.class);
						}else if(code.equals("SetHand")){//设置手势密码
							intent = new Intent(activity, GuideGesturePasswordActivity.class);
						}
						else if(code.equals("CorpOption")){//参数设置
							intent = new Intent(activity, SetParamterActivity.class);
						}else if(code.equals("About")){//关于
							intent= new Intent(activity, AboutActivity.class);
						}
						else if(code.equals("Protocol")){//服务条款
							intent= new Intent(activity, ProtocolActivity.class);
						}
						else if(code.equals("Upload")){//上传数据
							intent=new Intent(activity, UpVisitDataActivity.class);
						}
						else if(code.equals("DownMap")){//下载离线地图
							intent=new Intent(activity, OfflineMap.class);
						}
						else if(code.equals("ImportMap")){//导入离线地图
							intent=new Intent(activity, ImportMapActivity.class);
						}
						else if(code.equals("Security")){//安全与隐私
							intent=new Intent(activity, SafePrivacyActivity.class);
						}else if(code.equals("AddPerson")){//添加联系人
							intent=new Intent(activity, AddClassmateActivity.class);
						}else if(code.equals("AlertOption")){//签到提醒设置
							intent=new Intent(activity, SignAlertActivity.class);
						}
						else if(code.equals("Idea")){//意见反馈
							intent=new Intent(activity, TellUsActivity.class);
						}
						else if(code.equals("DownOffline")){//下载离线数据
							intent=new Intent(activity, InitDataActivity2.class);
						}
						else if("NewVer".equals(code)){//更新
							intent=new Intent(activity, UpdateVersionActivity.class);
						}
					}
					
					if(intent!=null){
						activity.startActivity(intent);
						activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
				
				break;
		}
	}
	
	/**
	 * AlarmManager.cancel removes only alarms whose intent matches this one (same receiver and
	 * "openservice" action), so these values must stay in step with wherever the alarm is set.
	 */
	private void closeAlarm() {
		AlarmManager alarmMgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(activity, CommandReceiver.class);
		intent.setAction("openservice");
		PendingIntent pendIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);

		alarmMgr.cancel(pendIntent);
	}
	
	/**
	 * The adapter is created once; the groups are expanded on every call.
	 */
	void updateListView(){
		if (adapter == null) {
			adapter = new MenuAdapter(activity, menus,this);
			listView.setAdapter(adapter);
		}
		
		for(int i=0;i<adapter.getGroupCount();i++){
			listView.expandGroup(i);
		}
	}
}
