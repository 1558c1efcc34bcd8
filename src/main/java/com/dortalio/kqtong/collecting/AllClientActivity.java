/*
 * Hosts two page views in a ViewPager and keeps the filter values they share as public fields.
 * When the activity is reopened from the employee list, it records the chosen employee and resets
 * the second page's line choice to all lines.
 */
package com.dortalio.kqtong.collecting;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.kqtong.common.OPCAplication;

import java.util.ArrayList;
import java.util.List;

public class AllClientActivity extends BaseActivityForOneButton {
	private List<View> listViews;
	public ViewPager mPager;
	public AllClientPage1 page1;
	public AllClientPage2 page2;
	
	/**
	 * Filter state: orderType starts as "distance" and the other fields start as null.
	 */
	public String statusId,abcId,channelId,orderType="distance",provice,city,county,from,to,employeeId,vistLineId,employeeName,employeeOldId;
	
	@Override
	public void findView() {
		setContentView(R.layout.activity_allclient);
		opcAplication = (OPCAplication) this.getApplicationContext();
		opcAplication.activityList.add(this);
		
		mPager = (ViewPager) findViewById(R.id.allclient_viewPager);
		listViews=new ArrayList<View>();
		page1=new AllClientPage1(this);
		page2=new AllClientPage2(this);
		listViews.add(page1.getView());
		listViews.add(page2.getView());
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));
		mPager.setCurrentItem(0);
		// Only the first page is registered for page-change events.
		mPager.setOnPageChangeListener(page1);
		
		super.findView();
	}

	@Override
	public void setListenner() {
		
	}

	@Override
	public void onClick(View v) {
		
	}


	 @Override
     public void initData() {
     }
	 
	 @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String whichActivity=intent.getStringExtra("Activity");
		// Only a return from the employee list has an effect: page2's line list is cleared and
		// vistLineId is reset along with it.
		if(whichActivity!=null&&whichActivity.equals("MyEmployeeListActivity"))
		{
			employeeName=intent.getStringExtra("EmployeeName");
			employeeId=intent.getStringExtra("EmployeeId");
			page2.employee.setText(employeeName);
			page2.line.setText("所有线路");
			page2.enumLineList.clear();
			page2.lineName="所有线路";
			vistLineId=null;
		}
	}
	
}
