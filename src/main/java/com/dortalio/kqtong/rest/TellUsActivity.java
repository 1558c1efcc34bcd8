/*
 * Sends free-text user feedback to the server and closes the screen on success. Pressing the top
 * button builds a SaveTellUsRequest for the "LogIdea" method of "userserver" and runs it through
 * OpcLoadData, passing this activity as the LoadDataFromServer callback and naming SaveResponse as
 * the result type. before shows a progress dialog, and after dismisses it and checks the result.
 */
package com.dortalio.kqtong.rest;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.request.SaveTellUsRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

public class TellUsActivity extends BaseActivityForOneButton implements LoadDataFromServer {
	EditText description;
	ProgressDialog dialog;
	@Override
	public void findView() {
		setContentView(R.layout.activity_tellus);
		description = (EditText) findViewById(R.id.tellus_edit);
		super.findView();
	}

	@Override
	public void setListenner() {
		super.setListenner();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.top_one_button__ok:
			save();
			break;
		}
	}
	@Override
	public void initData() {
		super.initData();
		title.setText("意见反馈");
	}
	private void save(){
		SaveTellUsRequest request = new SaveTellUsRequest();
		request.setServerName("userserver");
		request.setMethorName("LogIdea");
		request.setMessage(description.getText().toString());
		OpcLoadData<Object> loader = new OpcLoadData<Object>(this, opcAplication,
				"com.dortalio.response.SaveResponse");
		loader.execute(request);
	}
	/**
	 * 请求
	 */
	@Override
	public void before(){ 
		// The dialog is created once and reused on later saves.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		} 
		dialog.show();
	}

	/**
	 * 请求
	 */
	@Override
	public void after(Object t) 
	{
		// Dismissal is skipped once the activity is finishing.
		if (dialog.isShowing()&&!isFinishing()) 
			dialog.dismiss();

		if (t != null) {
			SaveResponse response = (SaveResponse) t;
			// Only a result string of "1" counts as success; any other result keeps the screen
			// open with no message.
			if (response != null && response.getResult().equals("1")) {
				showToast("成功");
				finish();
			}
		}
	}
}
