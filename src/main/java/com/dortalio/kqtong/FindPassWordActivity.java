/*
 * Runs a password-reset screen where the user enters a phone number, requests an SMS verification
 * code, then submits that code with a new password typed twice. The code request runs in an
 * AsyncTask that calls EmployeeService.requestSMSCode; any reply with a non-null status starts a
 * 60-second countdown in opcAplication.timeLength and starts SMSService. A Timer posts to the
 * handler once a second so the request label shows the remaining seconds. The reset goes through
 * OpcLoadData2 with this activity as its LoadDataFromServer, and before() and after() handle its
 * progress and reply. Both paths share one lazily built dialog, and edialogType records which path
 * showed it.
 */
package com.dortalio.kqtong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.service.SMSService;
import com.dortalio.request.FindPassWordRequest;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.EmployeeService;
import com.dortalio.webservice.OpcLoadData2;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences the lint check for the anonymous Handler subclass assigned to the handler field.
 */
@SuppressLint("HandlerLeak")
public class FindPassWordActivity extends BaseActivity implements
		LoadDataFromServer {

	EditText tel;
	EditText code;
	/**
	 * Acts as both the request-code button and the countdown display; onClick treats the exact
	 * text title1 as meaning no countdown is running.
	 */
	TextView textView;
	TextView title;
	Button button;
	Button back;
	

	// 时间
	Timer timer;

	/**
	 * Built on first use by either the SMS path or after(), and smsInfo, smsTitle and smsButton
	 * are assigned only at that point, so they stay null until the dialog has been built once.
	 */
	public Dialog edialog;
	EditText password1;
	EditText password2;

	/**
	 * One progress dialog shared by the SMS AsyncTask and by before() and after().
	 */
	ProgressDialog dialog;
	TextView companyinfo;
	TextView smsInfo;
	TextView smsTitle;
	Button smsButton;
	
	/**
	 * Holds the last SMS reply with status "2"; its getResult() is copied into the code field when
	 * the dialog closes while edialogType is "send".
	 */
	SaveResponse response;
	/**
	 * Holds "" until a dialog is shown, then "send" after an SMS reply and "find" after a reset
	 * reply, so dismissing the dialog only fills the code for the SMS case.
	 */
	String edialogType = "";
	String  title1 = "发验证码";
	String  tilte2= "重置密码";
	
	/**
	 * Receives the Timer's empty messages and updates the label on the thread that created it; it
	 * only reads timeLength, and nothing in this class lowers it. At 0 it restores title1, which
	 * lets the next code request through.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (opcAplication.timeLength > 0) {
				textView.setText("" + opcAplication.timeLength + "秒");
			} else {
				textView.setText(title1);
			}
		}
	};

	@Override
	public void findView() {
		setContentView(R.layout.activity_findpassword);
		this.tel = (EditText) findViewById(R.id.activity_find_tel);
		this.code = (EditText) findViewById(R.id.activity_find_code);
		this.textView = (TextView) findViewById(R.id.find_requestCode);
		this.title = (TextView) findViewById(R.id.unvisit_top_title);
		this.button = (Button) findViewById(R.id.activity_find_findpassword);
		this.back = (Button) findViewById(R.id.unvisit_top_back);
		password1=(EditText) findViewById(R.id.find_password1);
		password2=(EditText) findViewById(R.id.find_password2);
		
		super.findView();
	}

	@Override
	public void setListenner() {
		button.setOnClickListener(this);
		textView.setOnClickListener(this);
		back.setOnClickListener(this);
		super.setListenner();
		tel.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		title.setText(tilte2);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.find_requestCode:
			// Clicks while the label shows seconds, such as "42秒", fail this equality check and
			// are ignored.
			if (textView.getText().toString().equals(title1)) {
				String value = tel.getText().toString();
				// Because matches() tests the whole string, an 11-digit value such as 13800000000
				// passes ('1', then '3', then nine digits). 14800000000 fails on the second digit,
				// and a 12-digit value fails on length.
				String regex = "1[3578][0-9]{9}";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(value);
				boolean b = m.matches();
				if (!b) {
					Animation animation = AnimationUtils
							.loadAnimation(this, R.anim.shake);
					tel.startAnimation(animation);
					showToast("请核对手机号码");
				} else {
					new AsyncTask<String, Void, SaveResponse>() {

						@Override
						protected SaveResponse doInBackground(String... params) {

							// Performs the request off the UI thread; a null reply or null status
							// is shown as a send failure in onPostExecute.
							return EmployeeService.getInstance(
									opcAplication).requestSMSCode(
									tel.getText().toString());
						}

						@Override
						protected void onPostExecute(SaveResponse result) {

							super.onPostExecute(result);
							// Always non-null here because onPreExecute creates it before the task
							// runs.
							dialog.dismiss();
							// The countdown below starts for any non-null status, not only "1" or
							// "2"; only a null reply or null status shows the failure toast.
							if (result != null && result.getStatus() != null) {
								if ("1".equals(result.getStatus())) {
									showToast("发送成功");

								} else if ("2".equals(result.getStatus())) {
									response = result;
									// The code field is filled here only when the dialog is first
									// built; on later builds it is filled when the dialog is
									// dismissed.
									if (null == edialog) {
										edialog = new Dialog(
												FindPassWordActivity.this,
												android.R.style.Theme_Translucent_NoTitleBar);
										edialog.setContentView(R.layout.dialog_sms);
										smsInfo = (TextView) edialog
												.findViewById(R.id.dialog_sms_info);
										smsTitle = (TextView) edialog
												.findViewById(R.id.dialog_checkupdate_title);
										smsButton = (Button) edialog
												.findViewById(R.id.dialog_checkupdate_ok);
										smsButton.setOnClickListener(FindPassWordActivity.this);
										code.setText(response.getResult());
									}
									edialogType = "send";
									smsTitle.setText("验证码发送成功");
									smsInfo.setText(response.getMsg());
									edialog.show();
								}
								opcAplication.timeLength = 60;
								textView.setText("60秒");
								Intent i = new Intent(FindPassWordActivity.this,
										SMSService.class);
								startService(i);
								TimerTask timerTask = new TimerTask() {
									@Override
									public void run() {
										// 负责刷新UI
										handler.sendEmptyMessage(0);
										if (opcAplication.timeLength <= 0) {
											// 负责关闭Timer
											timer.cancel();
										}
									}
								};

								// Replaces the field each time a countdown starts, and onPause
								// cancels whichever Timer the field holds at that moment.
								timer = new Timer();
								// The first tick comes after 1000 ms and then one every 1000 ms.
								// The tick that sees timeLength at 0 still sends its message
								// before cancelling, so the label is reset to title1.
								timer.schedule(timerTask, 1000, 1000);
							} else {
								showToast("发送失败");
							}
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							if (dialog == null) {
								dialog = new ProgressDialog(
										FindPassWordActivity.this);
								dialog.setMessage("请稍等...");
							}
							dialog.show();
						}

					}.execute();
				}
			}
			break;
		case R.id.activity_find_findpassword:
			// 重置密码
			if(password1.getText().toString().equals("")){
				Animation animation = AnimationUtils
						.loadAnimation(this, R.anim.shake);
				password1.startAnimation(animation);
				showToast("请输入密码");
			}else if(password2.getText().toString().equals("")){
				Animation animation = AnimationUtils
						.loadAnimation(this, R.anim.shake);
				password2.startAnimation(animation);
				showToast("请输入重复密码");
			}else if(!password1.getText().toString().equals(password2.getText().toString())){
				Animation animation = AnimationUtils
						.loadAnimation(this, R.anim.shake);
				password2.startAnimation(animation);
				showToast("两次密码不一致!");
			}else if(code.getText().toString().equals("")){
				Animation animation = AnimationUtils
						.loadAnimation(this, R.anim.shake);
				code.startAnimation(animation);
				showToast("请输入验证码!");
			}else{
				FindPassWordRequest requst = new FindPassWordRequest();
				requst.setMethorName("ResetPassword");
				requst.setServerName("UserServer");
				// The phone number is sent as the user name, together with the code and the new
				// password.
				requst.setUserName(tel.getText().toString());
				requst.setVerification(code.getText().toString());
				requst.setPassWord(password1.getText().toString());
				// Names the reply type as a class-name string and passes this activity, whose
				// before() and after() handle the progress and the reply.
				new OpcLoadData2<SaveResponse>(this, opcAplication,
						"com.dortalio.response.SaveResponse").execute(requst);	
			}
			break;
		case R.id.unvisit_top_back:
			finish();
			break;
		// OK button of the shared dialog, which is only registered once that dialog has been
		// built.
		case R.id.dialog_checkupdate_ok: 
			edialog.dismiss();
			if (edialogType.equals("send")) {
				code.setText(response.getResult());
			}
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tasks are rescheduled only while the countdown is still running.
		if (opcAplication.timeLength > 0) {
			// A java.util.Timer cannot schedule again after cancel(), so after onPause a fresh
			// Timer is needed to resume ticking.
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// 负责刷新UI
					handler.sendEmptyMessage(0);
					if (opcAplication.timeLength <= 0) {
						// 负责关闭Timer
						timer.cancel();
					}
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stays null until the first countdown has started.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void before() {

		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		// Checking isShowing avoids calling show again on a dialog that is already visible.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void after(Object t) {
		// Assumes before() ran first, since it is the only place here that creates the dialog on
		// this path.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		if (t != null) {
			SaveResponse response = (SaveResponse) t;
			if("1".equals(response.getStatus())){
				showToast("重置成功");
				this.finish();
			}else if("2".equals(response.getStatus())){
				// Set to "find" so that dismissing this dialog does not copy an SMS code into the
				// code field.
				edialogType = "find";
				if (null == edialog) {
					edialog = new Dialog(FindPassWordActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar);
					edialog.setContentView(R.layout.dialog_sms);
					smsInfo = (TextView) edialog
							.findViewById(R.id.dialog_sms_info);
					smsTitle = (TextView) edialog
							.findViewById(R.id.dialog_checkupdate_title);
					smsButton = (Button) edialog
							.findViewById(R.id.dialog_checkupdate_ok);
					smsButton.setOnClickListener(FindPassWordActivity.this);
				}
				smsTitle.setText("密码重置成功");
				// Appending "" turns a null message into the text "null" rather than passing null.
				smsInfo.setText(response.getMsg() + "");
				edialog.show();
			}else{
				showToast(response.getMsg());
			}
		}
	}
	/**
	 * Returns the application label from PackageManager, falling back to "2.9" if the lookup
	 * throws.
	 */
	public String getVersion() {
		String versionCode = "2.9";
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = manager.getApplicationLabel(info.applicationInfo).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first closes an open dialog, copying the SMS code just as the OK button does;
			// only when no dialog is showing does it finish the activity.
			if (edialog != null && edialog.isShowing()) {
				edialog.dismiss();
				if (edialogType.equals("send")) {
				code.setText(response.getResult());
				}
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}
}
