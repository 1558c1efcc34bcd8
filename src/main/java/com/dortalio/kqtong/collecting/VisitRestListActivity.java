/*
 * Shows a fixed list of five "other" menu entries for the current point and opens the
 * visit-preparation screen when the visit-history entry is tapped. initData builds the list only
 * when the inherited point is set, and MenuItemAdapter renders it with this activity as the row
 * listener. The gesture and touch callbacks do nothing and return false, so no event is consumed.
 */
package com.dortalio.kqtong.collecting;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.adapter.MenuItemAdapter;
import com.dortalio.kqtong.common.BaseActivityForVisitBefore;
import com.dortalio.pojo.Step;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.ArrayList;
import java.util.List;

public class VisitRestListActivity extends BaseActivityForVisitBefore implements
		LoadDataFromServer,View.OnTouchListener,GestureDetector.OnGestureListener{
	ListView listView;
	MenuItemAdapter adapter;
	List<Step>menuList;
	@Override
	public void before() {

	}

	@Override
	public void after(Object t) {

	}
	@Override
	public void findView() {
		setContentView(R.layout.collecting_visitstep);
		super.findView();
		listView=(ListView) findViewById(R.id.collecting_visitbefore_listView);
		// Runs after super.findView and switches the inherited rest view to the second selector
		// background.
		rest.setBackgroundResource(R.drawable.main_bottom_button_selector2);
	}
	@Override
	public void setListenner() {
		super.setListenner();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// menuList stays null when point was null at initData.
		// MenuItemAdapter sets the click listener and the position tag on the row layout.
		case R.id.menu_item_RelativeLayout:
			// The tag is the row position, so it indexes menuList directly: tapping the third row
			// gives tag 2, which is "VisitHistory".
			Step menu=menuList.get((Integer)v.getTag());
			// only open a screen when the menu entry maps to one
			if(menu.getForm().equals("VisitHistory")){
				intent=new Intent(this,VisitPrepareActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void initData() {
		super.initData();
		if(point!=null){
			// With a null point both the title and the list are skipped.
			title.setText("其他");
			fillRestMenuList();
		}
	}
	private void fillRestMenuList() {
		// Each Step pairs a form key with a display label; onClick compares the key, and the order
		// here is the row order.
		menuList=new ArrayList<Step>();
		menuList.add(new Step("TelOrder","电话订单"));
		menuList.add(new Step("CheckStore","巡店登记"));
		menuList.add(new Step("VisitHistory","拜访历史"));
		menuList.add(new Step("OrderLook","订单跟踪"));
		menuList.add(new Step("InvQuery","进销存查询"));
		adapter=new MenuItemAdapter(menuList, this);
		listView.setAdapter(adapter);
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning false leaves the event unconsumed; the other gesture callbacks and onTouch
		// behave the same way.
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
