/*
 * Shows the add-department screen: it inflates activity_addorg before the base setup, sets the
 * title, and labels the single top button as submit.
 */
package com.dortalio.kqtong.rest;

import android.view.View;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;

public class AddOrgActivity extends BaseActivityForOneButton{

	
	@Override
	public void findView() {
		setContentView(R.layout.activity_addorg);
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
		title.setText("新增部门");
		topButton.setText("提交");
	}
}
