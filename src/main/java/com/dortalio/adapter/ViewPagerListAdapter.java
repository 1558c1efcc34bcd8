package com.dortalio.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是列表里的一个 View
 */
public class ViewPagerListAdapter extends PagerAdapter {

	private List<View> listViews;
	private Activity activity;

	public ViewPagerListAdapter(List<View> listViews, Activity activity) {
		this.listViews = listViews;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listViews.get(position);
		if (view.getParent() == null)
			container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
