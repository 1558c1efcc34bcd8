/*
 * Hosts the two pages built by InComePage1 and InComePage2 in a ViewPager and holds filter values
 * as public fields. findView builds both pages, and only page1 receives page-change events.
 * onNewIntent handles a result from the employee picker: it stores the chosen employee and resets
 * page2's line filter so no line from the previous employee stays selected.
 */
package com.dortalio.kqtong.sp;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.common.OPCAplication;

import java.util.ArrayList;
import java.util.List;

public class OrderIncomeActivity extends BaseActivity {

	public ViewPager mPager;
	private List<View> listViews; 

	public InComePage1 page1;
	public InComePage2 page2;
	
	
	@Override
	public void findView() {
		this.setContentView(R.layout.activity_allclient);
		// Assigned before the pages are constructed.
		opcAplication=(OPCAplication) getApplicationContext();
		
		mPager = (ViewPager)findViewById(R.id.allclient_viewPager);  
			
		
		listViews = new ArrayList<View>(); 

		page1 = new InComePage1(this);  
		page2 = new InComePage2(this); 

		listViews.add(page1.getView());  
		listViews.add(page2.getView()); 
		
		mPager.setAdapter(new ViewPagerListAdapter(listViews, this));  
		mPager.setCurrentItem(0);  
		// Only page1 is registered for page changes; page2 gets no callbacks.
		mPager.setOnPageChangeListener(page1);  
		
		super.findView();
	}

	 public String employeeId,provice,city,abcId,statusId,employeeName,channelId,
	 from,to,employeeOldId,county,vistLineId;
	 
	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		String whichActivity=intent.getStringExtra("Activity");
		
		// The "Activity" extra identifies the sender. Only the employee picker is handled; any
		// other sender changes nothing.
		if(whichActivity!=null && whichActivity.equals("MyEmployeeListActivity")){
			employeeName=intent.getStringExtra("EmployeeName");
			employeeId=intent.getStringExtra("EmployeeId");
			page2.employee.setText(employeeName);
			// 把线路清空
			page2.line.setText("所有线路");
			// Clearing vistLineId together with page2's line list and name returns the line filter
			// to "所有线路".
			page2.enumLineList.clear();
			page2.lineName="所有线路";
			vistLineId=null;
		}					
	}
	
	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	
	
	
}
