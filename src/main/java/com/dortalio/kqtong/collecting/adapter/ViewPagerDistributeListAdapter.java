package com.dortalio.kqtong.collecting.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表页与地图页的ViewPager适配器，页面即传入的View
 */
public class ViewPagerDistributeListAdapter extends PagerAdapter {

	List<View> listViews;

	public ViewPagerDistributeListAdapter(List<View> listViews, Activity activity) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
