/*
 * Shows a visit-view screen: it sets the collecting_visit_info layout and title, and otherwise
 * defers to the base class, with empty before and after callbacks.
 */
package com.dortalio.kqtong.collecting;

import android.view.View;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.webservice.imp.LoadDataFromServer;

public class VisitInfoLookActivity extends BaseActivity3 implements
		LoadDataFromServer {

	@Override
	public void before() {
	}

	@Override
	public void after(Object t) {
	}
	@Override
	public void findView() {
		setContentView(R.layout.collecting_visit_info);
		super.findView();
	}
	@Override
	public void setListenner() {
		super.setListenner();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	@Override
	public void initData() {
		super.initData();
		title.setText("拜访查看");
	}

}
