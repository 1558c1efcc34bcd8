/*
 * Base activity for screens whose top bar has a back button, a title and one extra button. Both
 * buttons send clicks to onClick, where back finishes the activity, and the extra button has no
 * case here, so a subclass must handle it in its own onClick.
 */
package com.dortalio.kqtong.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortalio.kqtong.R;

public class BaseActivityForOneButton extends BaseActivity {

	public Button back;
	public TextView title;
	public Button topButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void findView() {
		back = (Button) findViewById(R.id.top_one_button_back);
		title = (TextView) findViewById(R.id.top_one_button_title);
		// The id contains a double underscore, and the layout must use that same id, or topButton
		// is null when setListenner runs.
		topButton=(Button)findViewById(R.id.top_one_button__ok);
		super.findView();
	}

	@Override
	public void setListenner() {

		super.setListenner();
		back.setOnClickListener(this);
		topButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button_back:
			finish();
			break;
		}
	}

}
