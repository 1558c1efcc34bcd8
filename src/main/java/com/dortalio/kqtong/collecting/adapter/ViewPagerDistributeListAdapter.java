package com.dortalio.kqtong.collecting.adapter;

import android.app.Activity;
import android.view.View;

import com.dortalio.adapter.ViewPagerListAdapter;

import java.util.List;

/**
 * 列表页与地图页的ViewPager适配器，页面即传入的View
 */
public class ViewPagerDistributeListAdapter extends ViewPagerListAdapter {

	public ViewPagerDistributeListAdapter(List<View> listViews, Activity activity) {
		super(listViews, activity);
	}
}
