/*
 * Builds the visit menu page: inflates its layout, shows the given menu groups in an expandable
 * list through MenuAdapter, and starts the matching screen when a menu item is tapped. The
 * constructor stores the title and menus before calling findView, because findView reads both to
 * set the header and build the adapter. All groups are expanded and group taps are swallowed, so
 * the list always stays fully open. onClick uses the tapped view's tag string to pick a target
 * activity.
 */
package com.dortalio.kqtong.visit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dortalio.adapter.MenuAdapter;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.collecting.AllClientActivity;
import com.dortalio.kqtong.collecting.ClientVisitQueryActivity;
import com.dortalio.kqtong.collecting.DealTotalActivity;
import com.dortalio.kqtong.common.BaseMain;
import com.dortalio.kqtong.sp.OrderListActivity;

import java.util.List;

public class VisitMain extends BaseMain
{
	ExpandableListView listView;
	TextView headTitle;
	List<MenuGroup> menus;
	MenuAdapter adapter;
	String title;
	
	/**
	 * The fields must be assigned before findView runs, because findView sets the header from
	 * title and builds the adapter from menus.
	 */
	public VisitMain(MainActivity activity,List<MenuGroup> menus,String title)
	{
		this.activity=activity;
		this.opcApplication=activity.opcAplication;
		this.title=title;
		this.menus=menus;
		findView();
		setListener();
		initData();
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void findView()
	{
		view=activity.getLayoutInflater().inflate(R.layout.main_visit, null);
		listView=(ExpandableListView)view.findViewById(R.id.visit_listView);
		headTitle=(TextView)view.findViewById(R.id.main_title);
		headTitle.setText(title);
		// Returning true consumes every group tap, so a user can never collapse a group that
		// updateListView expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) 
			{
				return true;
			}
		});
		updateListView();
	}
	
	@Override
	public void setListener()
	{
		
	}
	
	/**
	 * Items are told apart by the string tag on the tapped view. A null tag, or a tag not listed
	 * here, leaves intent null, so nothing is started.
	 */
	@Override
	public void onClick(View view)
	{
		Intent intent=null;
		switch(view.getId())
		{
		case R.id.menu_LinearLayout:
			String form=(String)view.getTag();
			if(form!=null)
			{
				if(form.equals("Visit.SignIn")){intent=new Intent(activity,YYVisitSignActivity.class);}
				else if(form.equals("Visit.Leave")){intent=new Intent(activity,YYVisitLeaveActivity.class);}
				else if(form.equals("Visit.Summary")){intent=new Intent(activity,YYVisitZJActivity.class);}
				else if(form.equals("Visit.Photo2")){intent=new Intent(activity,YYVisitPhotoActivity.class);intent.putExtra("Form", "Visit.Photo2");}
				else if(form.equals("Visit.Photo")){intent=new Intent(activity,YYVisitPhotoActivity.class);intent.putExtra("Form", "Visit.Photo");}
				else if (form.equals("Visit.List")) {intent=new Intent(activity, ClientVisitQueryActivity.class);}
				else if(form.equals("Point.MyList")) { intent=new Intent(activity,MyPointActivity.class); }
				else if(form.equals("Point.List")) { 
					// "Point.List" opens the same screen as "Point.MyList" and adds an "Activity"
					// extra naming this menu as the caller.
					intent=new Intent(activity,MyPointActivity.class); 
					intent.putExtra("Activity", "VisitMain");
				}
				else if(form.equals("Point.SubList")) { 
					intent=new Intent(activity, AllClientActivity.class);
					intent.putExtra("Activity", "VisitMain");
				}
				else if(form.equals("Point.Mark")) { intent=new Intent(activity,PointMarkMapActivity.class); }
				else if(form.equals("Order.List")) { intent=new Intent(activity,OrderListActivity.class); }
				else if(form.equals("Order.Stat")) { intent=new Intent(activity,DealTotalActivity.class); }
				if (intent!=null) {
					activity.startActivity(intent);
					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
			break;
		}
	}

	/**
	 * The adapter is built only on the first call, and later calls reuse it. Every call expands
	 * all groups again.
	 */
	void updateListView()
	{
		if(adapter==null){
			adapter=new MenuAdapter(activity, menus, this);
			listView.setAdapter(adapter);
		}
		for(int i=0;i<adapter.getGroupCount();i++){listView.expandGroup(i);}
	}
}
