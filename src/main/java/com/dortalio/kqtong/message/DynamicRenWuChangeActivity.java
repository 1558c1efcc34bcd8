/*
 * Screen for postponing a task: the user enters a reason and picks a new date, and both are sent
 * to the task server as a reply of type "3". The date field starts at tomorrow, and tapping the
 * row opens a date picker that rewrites it as year-month-day with a 1-based month. The activity
 * passes itself to OpcLoadData as the callback, and its before and after methods show and hide a
 * progress dialog. On a successful save, and also on the hardware back key or the top back button,
 * it reopens the reply screen for the same task and finishes.
 */
package com.dortalio.kqtong.message;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivityForOneButton;
import com.dortalio.request.ReplyRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.OpcLoadData;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.Calendar;

/**
 * @ClassName: DynamicRenWuChangeActivity
 * @Description: 延期
 */
public class DynamicRenWuChangeActivity extends BaseActivityForOneButton implements LoadDataFromServer {

	TextView newDate;
	EditText info;
	RelativeLayout change_RelativeLayout;
	
	/**
	 * month holds a 1-based value (January = 1); onCreateDialog subtracts 1 again because
	 * DatePickerDialog expects 0-based months.
	 */
	int year,month,day;
	String dynamicId;
	ProgressDialog dialog;
	@Override
	public void findView() {
		setContentView(R.layout.activity_renwu_change);
		newDate = (TextView)findViewById(R.id.renwu_change_newDate);
		info = (EditText)findViewById(R.id.renwu_change_info);
		change_RelativeLayout = (RelativeLayout)findViewById(R.id.renwu_change_RelativeLayout);
		super.findView();
	}
	@Override
	public void setListenner() {
		super.setListenner();
		change_RelativeLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.top_one_button_back :
				// Back leads explicitly to the reply screen with fixed extras; after and onKeyDown
				// send the same extras.
				Intent intent = new Intent(DynamicRenWuChangeActivity.this,DynamicReplyRenWuActivity.class);
				intent.putExtra("DynamicId", dynamicId);
				intent.putExtra("DynamicType", "发任务");
				intent.putExtra("DynamicCode", "02");
				intent.putExtra("StatusCode", "01");
				startActivity(intent);
				finish();
				break;
			case R.id.top_one_button__ok :
				// The reason is checked before the date and both checks trim whitespace, but the
				// reason is sent untrimmed.
				if("".equals(info.getText().toString().trim())){
					showToast("请输入内容");
				}else if("".equals(newDate.getText().toString().trim())){
					showToast("请选择日期");
				}else{
					ReplyRequest request = new ReplyRequest();
					request.setReply(info.getText().toString());
					request.setTaskId(dynamicId);
					request.setMethorName("Reply");
					request.setType("3");
					request.setNewDate(newDate.getText().toString());
					request.setServerName("taskserver");
					// The response class is given by name so OpcLoadData can build a SaveResponse,
					// and this activity is passed as the LoadDataFromServer callback.
					OpcLoadData<SaveResponse> ol=new OpcLoadData<SaveResponse>(this,opcAplication,"com.dortalio.response.SaveResponse");
					ol.execute(request);
				}
				break;
			case R.id.renwu_change_RelativeLayout :
				// Only one dialog id is used; onCreateDialog ignores the id and always builds a
				// date picker.
				showDialog(0);
				break;
		}
	}
	@Override
	public void initData() {
		super.initData();
		title.setText("任务延期");
		// Today's date fills year, month and day for the picker, while the text shows tomorrow;
		// c.add rolls over month and year ends, so the last day of a month becomes the 1st of the
		// next.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		month = month +1;
		dynamicId = getIntent().getStringExtra("DynamicId");
		//选择当前时间的后一天
		c.add(Calendar.DAY_OF_MONTH, 1);
		newDate.setText(String.valueOf(c.get(Calendar.YEAR))+"-"+String.valueOf(c.get(Calendar.MONTH)+1)+"-"+String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on today, not on the tomorrow shown in the text; a stored month of 3
		// (March) is passed as 2.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

			// 更新日期
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth) {
				// The picker's month is 0-based, so adding 1 matches the format from initData;
				// month and day are not zero-padded.
				newDate.setText(new StringBuilder().append(year).append("-")
						.append((month + 1)).append("-").append(dayOfMonth));
			}
		}, year, month-1, day);
		return datePickerDialog;
	}
	@Override
	public void before() {
		// The dialog is created once and reused for later requests.
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		dialog.show();
	}

	@Override
	public void after(Object t) {
		// Relies on before having created the dialog.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		// A null response only closes the dialog; result "1" means saved, and any other value
		// shows a failure toast.
		if(t!=null){
			SaveResponse response = (SaveResponse)t;
			String result = response.getResult();
			if("1".equals(result)){
				Intent intent = new Intent(DynamicRenWuChangeActivity.this,DynamicReplyRenWuActivity.class);
				intent.putExtra("DynamicId", dynamicId);
				intent.putExtra("DynamicType", "发任务");
				intent.putExtra("DynamicCode", "02");
				intent.putExtra("StatusCode", "01");
				startActivity(intent);
				finish();
			}else{
				showToast("失败了");
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reopens the reply screen like the top back button; the method returns false
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(DynamicRenWuChangeActivity.this,DynamicReplyRenWuActivity.class);
			intent.putExtra("DynamicId", dynamicId);
			intent.putExtra("DynamicType", "发任务");
			intent.putExtra("DynamicCode", "02");
			intent.putExtra("StatusCode", "01");
			startActivity(intent);
			finish();
		}
		return false;
	}
}
