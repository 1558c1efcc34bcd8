package com.dortalio.kqtong.office.adapter;

import android.view.View;

import com.dortalio.adapter.ViewPagerListAdapter;
import com.dortalio.kqtong.office.EmployeeActivity;

import java.util.List;

/**
 * 人员定位的地图页与列表页的ViewPager适配器，页面即传入的View（可在设置适配器后再加入）
 */
public class ViewPagerEmployeeAdapter extends ViewPagerListAdapter {

	public ViewPagerEmployeeAdapter(List<View> listViews, EmployeeActivity activity) {
		super(listViews, activity);
	}
}
