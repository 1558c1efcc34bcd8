/*
 * Base for the screen shown before a visit. findView binds a title, a back button and three bottom
 * buttons, setListenner routes them all to this onClick, and initData copies the current point
 * from the application object. Each button starts a different activity; back opens
 * CollectionMainActivity rather than finishing this one.
 */
package com.dortalio.kqtong.common;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.ClientInfoActivity;
import com.dortalio.kqtong.collecting.CollectionMainActivity;
import com.dortalio.kqtong.collecting.VisitRestListActivity;
import com.dortalio.kqtong.collecting.VisitStepActivity;

public class BaseActivityForVisitBefore extends BaseActivity{
	public Button back;
	public Button startVisit;
	public Button points;
	public Button rest;
	public TextView title;
	
	ProgressDialog dialog;
	public String currentPointId;
	public Point point;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	 }
	
	
	
	@Override
	public void findView() {
		// The views are bound before super.findView runs, so the base class can already see them.
		title=(TextView)findViewById(R.id.collecting_visitbefore_top_title);
		back=(Button)findViewById(R.id.collecting_visitbefore_top_back);
		// 底部
		startVisit=(Button)findViewById(R.id.collecting_visitbeforebottom_visit);
		points=(Button)findViewById(R.id.collecting_visitbeforebottom_points);
		rest=(Button)findViewById(R.id.collecting_visitbeforebottom_rest);
		super.findView();
	}

	@Override
	public void setListenner() {
		// These buttons are set only in findView, which must run first.
		back.setOnClickListener(this);
		points.setOnClickListener(this);
		rest.setOnClickListener(this);
		startVisit.setOnClickListener(this);
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		// super.onClick is not called, so any id other than these four does nothing here.
		switch (v.getId()) {
		case R.id.collecting_visitbeforebottom_points:
			
			Intent i1=new Intent(this,ClientInfoActivity.class);
			startActivity(i1);
		break;
		case R.id.collecting_visitbeforebottom_visit:
			
			Intent i2=new Intent(this,VisitStepActivity.class);
			startActivity(i2);
			break;
		case R.id.collecting_visitbeforebottom_rest:
			Intent i3=new Intent(this,VisitRestListActivity.class);
			startActivity(i3);
			break;
		case R.id.collecting_visitbefore_top_back:
			Intent i4=new Intent(this,CollectionMainActivity.class);
			startActivity(i4);
			break;
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Copies the reference held by opcAplication at the time initData runs.
		point=opcAplication.point;
	}	 
	
	
	
	
}
