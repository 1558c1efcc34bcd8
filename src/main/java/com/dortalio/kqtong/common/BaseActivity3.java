/*
 * Base activity for screens with a top bar holding a back button and a title, where a back click
 * simply finishes the activity.
 */
package com.dortalio.kqtong.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class BaseActivity3 extends BaseActivity {

	public Button back;
	public TextView title;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findView() {
		back = (Button) findViewById(R.id.unvisit_top_back);
		title = (TextView) findViewById(R.id.unvisit_top_title);

		super.findView();
	}

	@Override
	public void setListenner() {

		super.setListenner();
		// Subclasses calling super.setListenner get the back listener set after their own listener
		// setup.
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.unvisit_top_back:
			finish();
			break;
		}
	}

}
