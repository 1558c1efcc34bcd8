/*
 * Base for a section hosted by MainActivity: the one-argument constructor takes the host's
 * application object, then calls findView, setListener and initData in that order, all empty here
 * for subclasses to override.
 */
package com.dortalio.kqtong.common;

import android.app.Activity;
import android.view.View;

import com.dortalio.kqtong.MainActivity;

public class BaseMain extends Activity implements View.OnClickListener {
	public View view;
	public OPCAplication opcApplication;
	public MainActivity activity;

	public BaseMain() {

	}

	public BaseMain(MainActivity activity) {
		this.activity = activity;
		opcApplication = activity.opcAplication;
		findView();
		setListener();
		initData();
	}


	public void findView() {
		
	}

	public void setListener() {

	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns whatever view a subclass has assigned; it stays null otherwise.
	 */
	public View getView() {
		return view;
	}
}
