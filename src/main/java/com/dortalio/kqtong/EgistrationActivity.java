/*
 * Registration screen that collects company name, contact, phone, SMS code, a password entered
 * twice and a product-use choice, then submits them through EmployeeService on AsyncTask
 * background threads. A code request and a registration each show a shared ProgressDialog and, on
 * status "2", a lazily built result dialog whose button and the back key act according to
 * edialogType. The resend countdown lives in opcAplication.timeLength, which this class sets to 60
 * and otherwise only reads. A java.util.Timer posts one message a second to handler, which redraws
 * the request-code label on the main thread.
 */
package com.dortalio.kqtong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.service.SMSService;
import com.dortalio.response.SaveResponse;
import com.dortalio.webservice.EmployeeService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EgistrationActivity extends BaseActivity {
	TextView title;
	TextView smsTitle;
	TextView smsInfo;
	TextView requestCode;
	Button back;
	EditText orgName;
	EditText linkPerson;
	EditText telNum;
	EditText code;
	EditText password1;
	EditText password2;
	Button ok;
	TextView link;
	TextView read;
	Button cannel;
	Button smsButton;
	CheckBox box;
	ProgressDialog dialog;
	/**
	 * Set just before registering: "FMCG" or "Trad" from the checkboxes, falling back to "FMCG"
	 * when neither is checked.
	 */
	String corpBiz;
	CheckBox fmcg;
	CheckBox trad;
	/**
	 * One-second ticker, created in onResume and after each code request, cancelled in onPause.
	 */
	Timer timer;
	/**
	 * Kept from a status-"2" code request so the back key can put its getResult() value into the
	 * code field again.
	 */
	SaveResponse response;

	/**
	 * Built by whichever task first gets status "2" and reused afterwards, which is also when
	 * smsInfo, smsTitle and smsButton are assigned.
	 */
	public Dialog edialog;
	/**
	 * "send" after a code request and "find" after a registration; with "find" the dialog's OK
	 * button also finishes the activity, and with "send" the back key refills the code field.
	 */
	String edialogType = "";

	// Updates the countdown shown on the request-code button
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The label text also serves as state, because onClick sends a code only while the
			// label shows the idle text, so it must be reset once the count reaches 0.
			if (opcAplication.timeLength > 0) {

				requestCode.setText(opcAplication.timeLength + "秒");
			} else {
				requestCode.setText("发验证码");
			}

		}

	};

	@Override
	public void findView() {
		// The layout must be inflated before any findViewById call below.
		setContentView(R.layout.activity_egistration);
		requestCode = (TextView) findViewById(R.id.egistration_requestCode);
		title = (TextView) findViewById(R.id.unvisit_top_title);
		requestCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		orgName = (EditText) findViewById(R.id.activity_egistration_orgname);
		linkPerson = (EditText) findViewById(R.id.activity_egistration_linkperson);
		telNum = (EditText) findViewById(R.id.activity_egistration_tel);
		code = (EditText) findViewById(R.id.activity_egistration_code);
		password1 = (EditText) findViewById(R.id.activity_egistration_password1);
		password2 = (EditText) findViewById(R.id.activity_egistration_password2);
		ok = (Button) findViewById(R.id.activity_egistration_egistration);
		back = (Button) findViewById(R.id.unvisit_top_back);
		cannel = (Button) findViewById(R.id.activity_egistration_cannel);
		fmcg = (CheckBox) findViewById(R.id.egistration_fmcg);
		trad = (CheckBox) findViewById(R.id.egistration_trad);
		title.setText("注册");
		super.findView();
	}

	@Override
	public void setListenner() {
		requestCode.setOnClickListener(this);
		ok.setOnClickListener(this);
		cannel.setOnClickListener(this);
		back.setOnClickListener(this);
		fmcg.setOnClickListener(this);
		trad.setOnClickListener(this);
		super.setListenner();

	}

	@Override
	public void initData() {
		super.initData();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A countdown still running from an earlier visit gets a new ticker with zero delay, so
		// the remaining seconds show at once; any old timer is cancelled first so two tickers
		// never post together.
		if (opcAplication.timeLength > 0) {

			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
					// The message is posted before this check, so the tick that sees 0 still
					// redraws the label to its idle text before the timer stops.
					if (opcAplication.timeLength <= 0) {
						timer.cancel();
					}
				}
			};
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(task, 0, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops ticks while the screen is hidden; onResume restarts them if time remains.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.egistration_requestCode:
			// Taps during a countdown do nothing, because the label then shows seconds instead of
			// the idle text.
			if (requestCode.getText().toString().equals("发验证码")) {
				String value = telNum.getText().toString();
				// Requires exactly 11 digits, starting with 1 and then 3, 5, 7 or 8: 13812345678
				// matches, while 14812345678 or a 10-digit number does not.
				Pattern p = Pattern.compile("1[3578][0-9]{9}");
				Matcher m = p.matcher(value);
				boolean b = m.matches();
				if (b) {
					new AsyncTask<String, Void, SaveResponse>() {
						protected SaveResponse doInBackground(String... params) {
							return EmployeeService.getInstance(opcAplication).requestSMSCode(telNum.getText().toString());

						}

						protected void onPreExecute() {
							super.onPreExecute();
							// One ProgressDialog is created once and shared by the code-request
							// and registration tasks.
							if (dialog == null) {
								dialog = new ProgressDialog(EgistrationActivity.this);
							}
							dialog.setMessage("请稍等...");
							dialog.show();
							dialog.setCancelable(false);
						};

						protected void onPostExecute(SaveResponse result) {
							super.onPostExecute(result);
							dialog.dismiss();

							// The countdown and SMSService below start whatever the result,
							// including null.
							if (result == null) {
								showToast("发送失败");
							} else {
								if ("1".equals(result.getStatus())) {
									showToast("发送成功");

								} else if ("2".equals(result.getStatus())) {
									// With status "2", the result field carries the code, which
									// goes straight into the code box while the dialog shows the
									// message.
									response = result;
									if (edialog == null) {
										edialog = new Dialog(EgistrationActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
										edialog.setContentView(R.layout.dialog_sms);
										smsInfo = (TextView) edialog.findViewById(R.id.dialog_sms_info);
										smsTitle = (TextView) edialog.findViewById(R.id.dialog_checkupdate_title);
										smsButton = (Button) edialog.findViewById(R.id.dialog_checkupdate_ok);
										smsButton.setOnClickListener(EgistrationActivity.this);
									}
									code.setText(response.getResult());
									edialogType = "send";
									smsTitle.setText("验证码发送成功");
									smsInfo.setText(result.getMsg() + "");
									edialog.show();
								}

							}
							opcAplication.timeLength = 60;
							requestCode.setText("60秒");
							Intent intent = new Intent(EgistrationActivity.this, SMSService.class);

							startService(intent);

							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									handler.sendEmptyMessage(0);
									if (opcAplication.timeLength <= 0) {
										timer.cancel();
									}

								}
							};

							timer = new Timer();
							// The first tick waits 1000 ms because the label was already set to 60
							// seconds above.
							timer.schedule(task, 1000, 1000);
						};
					}.execute();
				} else {
					showToast("手机号格式不正确");
				}

			}

			break;
		case R.id.activity_egistration_cannel:
		case R.id.unvisit_top_back:
			finish();
			break;
		case R.id.activity_egistration_egistration:
			// Fields are checked in order: company, contact, phone, code, password, repeat, then
			// match; the first failure shakes that field and shows a toast. Only an exactly empty
			// string fails, so whitespace passes.
			if (!(orgName.getText().toString()).equals("")) {
				if (!(linkPerson.getText().toString()).equals("")) {
					if (!(telNum.getText().toString()).equals("")) {
						if (!(code.getText().toString()).equals("")) {
							if (!(password1.getText().toString()).equals("")) {
								if (!(password2.getText().toString()).equals("")) {
									if ((password1.getText().toString()).equals(password2.getText().toString())) {
										// A product choice is mandatory only when the app_name
										// resource equals one specific string; other builds fall
										// back to FMCG.
										if (!fmcg.isChecked() && !trad.isChecked()
												&& getString(R.string.app_name).equals("客勤通")) {
											showToast("您必须选择一种产品用途");
											return;
										}

										if (fmcg.isChecked()) {
											corpBiz = "FMCG";
										} else if (trad.isChecked()) {
											corpBiz = "Trad";
										} else {
											corpBiz = "FMCG";
										}
										String value = telNum.getText().toString();
										String regExp = "1[3578][0-9]{9}";
										Pattern p = Pattern.compile(regExp);
										Matcher m = p.matcher(value);
										// The phone format is checked only after all other fields
										// pass; a bad number just shakes the field, with no toast.
										if (!m.matches()) {
											Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
											telNum.startAnimation(shake);
											return;
										}

										new AsyncTask<String, Void, SaveResponse>() {
											protected SaveResponse doInBackground(String... params) {

												// Values are read from the fields at run time, and
												// no execute() arguments are passed.
												return EmployeeService.getInstance(opcAplication).regis(
														orgName.getText().toString(), linkPerson.getText().toString(),
														telNum.getText().toString(), code.getText().toString(),
														password1.getText().toString(), corpBiz);
											}

											protected void onPreExecute() {
												super.onPreExecute();
												if (dialog == null) {
													dialog = new ProgressDialog(EgistrationActivity.this);
												}
												dialog.setMessage("注册时间较长,请您耐心等待...");
												dialog.show();
												dialog.setCancelable(false);
											};

											protected void onPostExecute(SaveResponse result) {
												super.onPostExecute(result);
												// The dialog is dismissed only while the activity is
												// alive.
												if (!isFinishing()) {
													dialog.dismiss();
												}

												if (result == null) {
													showToast("注册失败");
												} else {
													// Status "1" finishes at once; status "2" shows the
													// dialog with type "find", so its OK button
													// finishes; any other status shows the server
													// message.
													if ("1".equals(result.getStatus())) {
														showToast("注册成功");
														finish();
													} else if ("2".equals(result.getStatus())) {
														edialogType = "find";
														if (edialog == null) {
															edialog = new Dialog(EgistrationActivity.this,
																	android.R.style.Theme_Translucent_NoTitleBar);
															edialog.setContentView(R.layout.dialog_sms);
															smsInfo = (TextView) edialog.findViewById(R.id.dialog_sms_info);
															smsTitle = (TextView) edialog
																	.findViewById(R.id.dialog_checkupdate_title);
															smsButton = (Button) edialog.findViewById(R.id.dialog_checkupdate_ok);
															smsButton.setOnClickListener(EgistrationActivity.this);
														}
														smsInfo.setText(result.getMsg() + "");
														smsTitle.setText("注册成功");
														edialog.show();
													} else {
														showToast(result.getMsg());
													}

													// Every non-null result clears the stored
													// CurrentPointId preference.
													SharedPreferences sp = getSharedPreferences("CurrentPointId", MODE_PRIVATE);
													sp.edit().putString("CurrentPointId", null).commit();
												}
											};
										}.execute();

									} else {
										Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
										password2.startAnimation(shake);
										showToast("两次密码不一致!");
									}
								} else {
									Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
									password2.startAnimation(shake);
									showToast("重复密码不能为空");
								}
							} else {
								Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
								password1.startAnimation(shake);
								showToast("密码不能为空");
							}
						} else {
							Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
							code.startAnimation(shake);
							showToast("验证码不能为空");
						}
					} else {
						Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
						telNum.startAnimation(shake);
						showToast("电话号码不能为空");
					}
				} else {
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					linkPerson.startAnimation(shake);
					showToast("联系人不能为空");
				}
			} else {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				orgName.startAnimation(shake);
				showToast("企业名称不能为空");
			}
			break;
		// OK button of the shared result dialog, whose outcome depends on edialogType.
		case R.id.dialog_checkupdate_ok:
			edialog.dismiss();
			if (edialogType.equals("find")) {
				finish();
			}
			break;

		// By the time onClick runs, the click has already toggled the box, so checking one clears
		// the other while unchecking leaves both clear, like a radio pair that also allows none.
		case R.id.egistration_fmcg:
			if (!fmcg.isChecked()) {
				fmcg.setChecked(false);
			} else {
				fmcg.setChecked(true);
				trad.setChecked(false);
			}
			break;
		case R.id.egistration_trad:
			if (!trad.isChecked()) {
				trad.setChecked(false);
			} else {
				trad.setChecked(true);
				fmcg.setChecked(false);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Once edialog exists it is never reset to null, so later back presses also take this
			// branch; the key is still passed on to super afterwards.
			if (edialog != null && !isFinishing()) {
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
