/*
 * Builds a two-page swipeable view from the main_custom layout for MainActivity. The constructor
 * saves the host activity and its application object, then calls findView, setListener and
 * initData in that order. Both pages receive this object when they are created, and its public
 * filter and sort fields are kept here.
 */
package com.dortalio.kqtong.collecting;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseMain;

import java.util.ArrayList;
import java.util.List;

/*********************************
 * @Description:我的业务（滑动页面）
 *********************************
 */
public class CustomMain extends BaseMain {

	/**
	 * Views shown by the pager, in page order; filled only in findView.
	 */
	private List<View> listViews; // Tab页面列表
	public ViewPager mPager; // 页卡内容
	public DistributeList distributeList;
	public DistributeList2 d2;

	public String title;

	/**
	 * Sort key, starting as "distance"; the filter fields below start null until something assigns
	 * them.
	 */
	public String orderType = "distance"; // 排序类型
	public String channelId, statusId, abcId, from, to, provice, city, county;
	
	public CustomMain(MainActivity activity, String title) {
		this.activity = activity;
		this.opcApplication = activity.opcAplication;
		this.title = title;
		findView();
		setListener();
		initData();
	}

	public void findView() {
		// Inflated with a null parent, so the layout's root layout parameters are not applied.
		this.view = activity.getLayoutInflater().inflate(
				R.layout.main_custom, null);
		mPager = (ViewPager) view.findViewById(R.id.main_custom_viewPager);
		listViews = new ArrayList<View>();
		
		// Page order is fixed: index 0 is distributeList and index 1 is d2.
		distributeList = new DistributeList(activity, this);
		d2 = new DistributeList2(activity, this);

		listViews.add(distributeList.getView());
		listViews.add(d2.getView());

		// The adapter shows the views in listViews order, and the pager starts on page 0,
		// distributeList.
		mPager.setAdapter(new ViewPagerListAdapter(listViews, activity));
		mPager.setCurrentItem(0);
		// Only distributeList listens for page changes, so it receives switches to either page.
		mPager.setOnPageChangeListener(distributeList);
	}

	public void setListener(){
	
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initData() {
			
	}
}
