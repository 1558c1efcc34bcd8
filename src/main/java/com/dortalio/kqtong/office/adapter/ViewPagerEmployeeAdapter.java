package com.dortalio.kqtong.office.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortalio.kqtong.office.EmployeeActivity;

import java.util.List;

/**
 * 人员定位的地图页与列表页的ViewPager适配器，页面即传入的View（可在设置适配器后再加入）
 */
public class ViewPagerEmployeeAdapter extends PagerAdapter {

	List<View> listViews;

	public ViewPagerEmployeeAdapter(List<View> listViews, EmployeeActivity activity) {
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
