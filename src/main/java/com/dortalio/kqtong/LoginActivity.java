/*
 * Logs an employee in by checking the phone-number user name, calling the employee web service off
 * the UI thread, and on success preparing local state before opening the next screen. The
 * background task resets location and load flags in the "loginvalue" preferences. For a good
 * response it then reschedules the per-action sign reminder alarms, stores the menu tree, restarts
 * the repeating "openservice" broadcast alarm and registers JPush tags and alias. openAlarm reads
 * loginResponse, so it runs only after that field is set.
 */
package com.dortalio.kqtong;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.trinea.android.common.util.PreferencesUtils;

import com.baidu.location.LocationClient;
import com.dortalio.dao.EnumDao;
import com.dortalio.dao.SignInfoDao;
import com.dortalio.dao.SignSetDao;
import com.dortalio.dto.SignInfoDto;
import com.dortalio.dto.SignSet;
import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.entity.MenuGroup;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.service.NetListenerService;
import com.dortalio.kqtong.service.SignAlertService;
import com.dortalio.response.LoginResponse;
import com.dortalio.response.MeunsResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Encrypt;
import com.dortalio.util.GsonUtils;
import com.dortalio.webservice.EmployeeService;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements TagAliasCallback {
	Vibrator mVibrator01 = null;
	ImageView tel;
	TextView link,findPass,telNum;
	EditText userName, password;
	Button ok, egistration;
	CheckBox box;
	String passmd5;
	/**
	 * Set by the background task on success and again in onPostExecute; openAlarm reads its sign
	 * timer to size the repeat interval.
	 */
	LoginResponse loginResponse;
	/**
	 * The "loginvalue" preferences, opened in initData; the checkbox handler and the login task
	 * both read and write it, so initData has to run before any click reaches onClick.
	 */
	SharedPreferences pre;
	/**
	 * Created lazily in onPreExecute and reused for every later login attempt.
	 */
	ProgressDialog dialog;
	// JPush
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	// BaiDu
	LocationClient mLocationClient = null;
	LocationClient mLocClient;
	AlarmManager alarmMgr;
	String telpNum;
	String stelpNum;

	@Override
	public void findView() {
		setContentView(R.layout.activity_login);
		userName = (EditText) findViewById(R.id.activity_login_username);
		password = (EditText) findViewById(R.id.activity_login_password);
		ok = (Button) findViewById(R.id.activity_login_login);
		egistration = (Button) findViewById(R.id.activity_login_egistration);
		box = (CheckBox) findViewById(R.id.activity_login_eckBox);
		findPass = (TextView) findViewById(R.id.activity_login_textView);
		link = (TextView) findViewById(R.id.login_text);
		telNum=(TextView) findViewById(R.id.login_telNum);
		tel = (ImageView) findViewById(R.id.login_tel);
		// 设置可点击
		link.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString ss = new SpannableString("51外勤  http://www.fieldwork.example/");

		link.setText(ss);

		// Shared by openSignAlert, closeSignAlert, openAlarm and closeAlarm.
		alarmMgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setListenner() {
		link.setOnClickListener(this);
		ok.setOnClickListener(this);
		egistration.setOnClickListener(this);
		box.setOnClickListener(this);
		findPass.setOnClickListener(this);
		tel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		JPushInterface.resumePush(getApplicationContext());
		pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
		// Defaults to true, so on a first launch the box starts checked and the user name field
		// gets the empty default.
		boolean isChecked = pre.getBoolean("isChecked", true);
		if (isChecked) {
			box.setChecked(true);
			userName.setText(pre.getString("username", ""));
		}
	}

	@Override
	public void onClick(View v) {
		// 获取ID
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_login_eckBox:
			// Unchecking removes the saved credentials and records the choice. Checking stores the
			// current fields at once, with the password passed through Encrypt.Md5Encrypt; a later
			// login overwrites that value with Encrypt.MD5.
			if (!box.isChecked()) {
				box.setChecked(false);
				pre.edit().remove("username").commit();
				pre.edit().remove("password").commit();
				pre.edit().putBoolean("isChecked", false).commit();
			} else {
				box.setChecked(true);
				pre.edit().putBoolean("isChecked", true).commit();
				pre.edit().putString("username", userName.getText().toString()).commit();
				pre.edit().putString("password", Encrypt.Md5Encrypt(password.getText().toString())).commit();
			}
			break;
		case R.id.activity_login_textView:
			// setChecked does not fire the click listener, so the stored preference values stay as
			// they were here.
			password.setText("");
			box.setChecked(false);
			Intent intent3 = new Intent(this, FindPassWordActivity.class);
			startActivity(intent3);
			break;
		case R.id.activity_login_egistration:
			Intent intent2 = new Intent(this, EgistrationActivity.class);
			startActivity(intent2);
			break;
		case R.id.activity_login_login:
			// matches() needs the whole text to fit: 11 digits, starting with 1 and then 3, 5, 7
			// or 8. For example "15000000000" passes, while "14000000000" and a 10-digit entry
			// fail.
			Pattern p = Pattern.compile("1[3578][0-9]{9}");
			Matcher m = p.matcher(userName.getText().toString());
			boolean b = m.matches();
			if (!b) {
				showToast("手机号格式不正确");
				break;
			}
			if (!DisplayUtil.isConnect(opcAplication)) {
				showToast("网络无连接，请检查网络设置");
				break;
			}
			login();
			break;
			case R.id.login_tel:
				// Dials the number shown in telNum directly with ACTION_CALL, which needs the
				// CALL_PHONE permission.
				Intent intent4 = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telNum.getText().toString()));  
        		startActivity(intent4);
			break;
		default:
			break;
		}
	}

	// 登陆
	private void login() {
		// onPreExecute shows the progress dialog, doInBackground does the network call and local
		// bookkeeping, and onPostExecute dismisses the dialog and navigates.
		new AsyncTask<Void, Void, LoginResponse>() {
			@Override
			protected LoginResponse doInBackground(Void... params) {
				// These values are written before the service call, so even a failed login leaves
				// the location history cleared (null strings, zero stay time and status) and every
				// load flag false.
				pre.edit().putString("username", userName.getText().toString()).commit();
				pre.edit().putString("password", Encrypt.MD5(password.getText().toString())).commit();
				pre.edit().putString("LatitudeStrOld", null).commit();
				pre.edit().putString("LongitudeStrOld", null).commit();
				pre.edit().putString("LastLocationTime", null).commit();
				pre.edit().putFloat("StayTime", 0).commit();
				pre.edit().putInt("LastPositionStatus", 0).commit();
				pre.edit().putBoolean("IsLoadEunmSuccess", false).commit();
				pre.edit().putBoolean("IsLoadStepSuccess", false).commit();
				pre.edit().putBoolean("IsLoadPointSuccess", false).commit();
				pre.edit().putBoolean("IsLoadDynamicSuccess", false).commit();

				// The password is sent as its Encrypt.MD5 hash. Success means a non-null response
				// whose error info is null.
				LoginResponse response = EmployeeService.getInstance(opcAplication).Login(userName.getText().toString(), Encrypt.MD5(password.getText().toString()));
				if (response != null && response.getErrorInfo() == null) {
					loginResponse = response;
					// The checkbox is read on the background thread. When it is unchecked, the
					// credentials written just above are removed again.
					if (!box.isChecked()) {
						pre.edit().remove("username").commit();
						pre.edit().remove("password").commit();
						pre.edit().putBoolean("isChecked", false).commit();
					} else {
						pre.edit().putBoolean("isChecked", true).commit();
					}
					// Sign alarms are rebuilt and the menus are saved before the location alarm is
					// cancelled and then scheduled again.
					PreferencesUtils.putBoolean(opcAplication, "IsLogining", true);// 登陆成功
					initSignAlert(response.getSignLimits());
					opcAplication.menus = response.getMenus();
					saveMenus(response.getMenus());
					closeAlarm();
					openAlarm();
					setAliasAndTags();
				}

				return response;
			}

			@Override
			protected void onPostExecute(LoginResponse result) {
				super.onPostExecute(result);
				// Dismissed first so that every outcome, including a null result, hides the
				// dialog.
				dialog.dismiss();
				if (result == null) {
					showToast("登录失败");
				} else {
					loginResponse = result;
					if (loginResponse.getErrorInfo() != null) {
						dialog.dismiss();
						showToast(loginResponse.getErrorInfo());
					} else {
						// The key is "IsGuide400" plus the employee id and defaults to true. For
						// example, employee "E1" reads "IsGuide400E1", and with no stored flag
						// goes to InitDataActivity rather than MainActivity.
						boolean isGuide = pre.getBoolean("IsGuide400" + Header.getInstance(opcAplication).getEmployeeId(), true);
						if (isGuide) {
							Intent intent = new Intent(LoginActivity.this, InitDataActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
						}
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						// Finishing removes the login screen, so Back from the next screen does
						// not return here.
						finish();

					}

				}
			};

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (dialog == null) {
					dialog = new ProgressDialog(LoginActivity.this);
				}
				dialog.setMessage("请稍等...");
				dialog.show();
			};

		}.execute();
	};

	/**
	 * Every stored action's alarms are cancelled first. A new entry with the same action code
	 * inherits that entry's signed and alert-closed flags. Each new entry is then stamped with the
	 * employee id and the current time, gets alarms only when neither flag equals 1, and the
	 * stored table is replaced. When newList is null, the old alarms are cancelled but the stored
	 * rows stay.
	 */
	protected void initSignAlert(List<SignInfoDto> newList) {
		SignSetDao ssd = new SignSetDao(opcAplication);
		String emp = Header.getInstance(opcAplication).getEmployeeId();
		SignSet set = ssd.checkInit(emp);

		SignInfoDao dao = new SignInfoDao(opcAplication);
		List<SignInfoDto> oldList = dao.findAll();

		for (SignInfoDto old : oldList) {
			closeSignAlert(old.getActionCode());
			if (newList != null) {
				for (SignInfoDto d : newList) {
					if (old.getActionCode().equals(d.getActionCode())) {// 匹配
						d.setIsSigned(old.getIsSigned());
						d.setIsCloseAlert(old.getIsCloseAlert());
					}
				}
			}
		}
		if (newList != null) {
			String docdate=AllDate.getCurrentTime();
			for (SignInfoDto news : newList) {
				news.setEmployeeId(emp);
				news.setDocdate(docdate);
				if (news.getIsSigned() != 1 && news.getIsCloseAlert() != 1) {
					openSignAlert(news, set);
				}
			}
			dao.deleteAll();
			dao.saveSignInfoDtoList(newList);
		}
	}

	/**
	 * For "In" rules the base is the end time, with reminder offsets -10, -20 and -30 and a
	 * follow-up at +10. Other types use the start time with +10, +20 and +30 and no follow-up,
	 * because delay1 is 0. Every alarm repeats every 24*60*60*1000 = 86,400,000 ms, which is one
	 * day.
	 */
	private void openSignAlert(SignInfoDto info, SignSet set) {
		if (set.getIsopen() == 0) {// 签到提醒关闭
			return;
		}
		int ahead1;
		int ahead2;
		int ahead3;
		int delay1;
		String baseTime;

		String signType = info.getSignType();
		if (signType.equals("In")) {
			ahead1 = -10;
			ahead2 = -20;
			ahead3 = -30;
			delay1 = 10;
			baseTime = info.getEndTime();
		} else {
			ahead1 = 10;
			ahead2 = 20;
			ahead3 = 30;
			delay1 = 0;
			baseTime = info.getStartTime();
		}

		Intent intent = new Intent(this, SignAlertService.class);
		intent.setAction(info.getActionCode()); // 定时，非登录
		// Request code 2 is used for the main alarm and 3 for the extra ones. The action string
		// makes each PendingIntent distinct, so alarms for different action codes and suffixes do
		// not replace one another.
		PendingIntent pend = PendingIntent.getService(this, 2, intent, 2);
		long start = AllDate.getTriggerTime(baseTime);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, start, 24 * 60 * 60 * 1000, pend);

		if (set != null) {
			if (set.getAhead1() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				// Suffixes 1 to 3 mark the ahead reminders and suffix 0 marks the follow-up, which
				// is why closeSignAlert loops i from 0 to 3.
				intent_once.setAction(info.getActionCode() + "_once_" + 1);
				PendingIntent pendIntent_once = PendingIntent.getService(this, 3, intent_once, 3);

				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AllDate.calTimePlusLong(baseTime, ahead1), 24 * 60 * 60 * 1000, pendIntent_once);
			}

			if (set.getAhead2() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				intent_once.setAction(info.getActionCode() + "_once_" + 2);
				PendingIntent pendIntent_once = PendingIntent.getService(this, 3, intent_once, 3);

				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AllDate.calTimePlusLong(baseTime, ahead2), 24 * 60 * 60 * 1000, pendIntent_once);
			}
			if (set.getAhead3() == 1) {
				Intent intent_once = new Intent(this, SignAlertService.class);
				intent_once.setAction(info.getActionCode() + "_once_" + 3);
				PendingIntent pendIntent_once = PendingIntent.getService(this, 3, intent_once, 3);

				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AllDate.calTimePlusLong(baseTime, ahead3), 24 * 60 * 60 * 1000, pendIntent_once);
			}
		}
		if (delay1 != 0) {
			Intent intent_once = new Intent(this, SignAlertService.class);
			intent_once.setAction(info.getActionCode() + "_once_" + 0);
			PendingIntent pendIntent_once = PendingIntent.getService(this, 3, intent_once, 3);

			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AllDate.calTimePlusLong(baseTime, delay1), 24 * 60 * 60 * 1000, pendIntent_once);
		}
	}

	/**
	 * Rebuilds each PendingIntent with the same component, request code and action that
	 * openSignAlert used, so cancel matches the main alarm and all four "_once_" alarms.
	 */
	private void closeSignAlert(String actionCode) {
		Intent intent = new Intent(this, SignAlertService.class);// 正常提醒
		intent.setAction(actionCode); // 定时，非登录
		PendingIntent pendIntent = PendingIntent.getService(this, 2, intent, 2);
		alarmMgr.cancel(pendIntent);

		for (int i = 0; i < 4; i++) {
			Intent j = new Intent(this, SignAlertService.class);
			j.setAction(actionCode + "_once_" + i);
			PendingIntent p = PendingIntent.getService(this, 3, j, 3);
			alarmMgr.cancel(p);
		}

	}

	// JPush
	private void setAliasAndTags() {
		// Two separate calls are made: the first sets the tag set with a null alias, the second
		// sets the typed user name as alias with null tags. JPush reports each result to gotResult
		// through this callback.
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add("zichen01");
		JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, this);
		JPushInterface.setAliasAndTags(getApplicationContext(), userName.getText().toString(), null, this);
	}

	// JPush
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at system-high priority, and only MESSAGE_RECEIVED_ACTION is in the filter.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private MessageReceiver mMessageReceiver;

	// JPush
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
			}
		}
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		// Code 0 is logged as success; any other code is logged as a failure along with its alias
		// and tags.
		switch (code) {
		case 0:
			String logs = "Set tag and alias success, alias = " + alias + "; tags = " + tags;
			Log.i("Test", logs);
			// 建议这里往 SharePreference 里写一个成功设置的状态。成功设置一次后，以后不必再次设置了。
			break;

		default:
			logs = "Failed with errorCode = " + code + " alias = " + alias + "; tags = " + tags;
			Log.i("Test", logs);
		}

	}

	// 打开定位后台service
	private void openAlarm() {
		// The interval is the sign timer in minutes turned into ms: "5" gives 300,000 ms, and
		// anything under one minute, such as "0", falls back to 600,000 ms. A non-numeric timer
		// makes parseInt throw. The first broadcast is due 15 seconds after now on the wall clock,
		// and NetListenerService is started afterwards.
		Intent intent = new Intent(this, CommandReceiver.class);
		intent.setAction("openservice");
		PendingIntent pendIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		int i = (int) (SystemClock.elapsedRealtime() + 15000L);
		long interval = 1 * 60 * 1000 * Integer.parseInt(loginResponse.getSignTimer());
		if (interval < 1 * 60 * 1000) {
			interval = 10 * 60 * 1000;
		}
		long triggerTime = System.currentTimeMillis() + 15000;

		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, interval, pendIntent);

		netServiceStart();
	}

	private void closeAlarm() {
		// Uses the same receiver, action and request code 0 as openAlarm so the cancel matches
		// that alarm.
		Intent intent = new Intent(this, CommandReceiver.class);
		intent.setAction("openservice");
		PendingIntent pendIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmMgr.cancel(pendIntent);
	}

	private void netServiceStart() {
		Intent intent = new Intent(this, NetListenerService.class);
		startService(intent);
	}

	/**
	 * In the first menu coded "OA", the first child group coded "OA.Manager" is detached and
	 * stored on its own as JSON. The whole list, now without that group, is then stored as JSON
	 * under "Menus".
	 */
	void saveMenus(List<Menu> menuS) {
		EnumDao dao = new EnumDao(opcAplication);
		for (Menu m : menuS) {
			if (m.getCode().equals("OA")) {
				List<MenuGroup> group = m.getSonMenus();
				MenuGroup mm = null;
				for (MenuGroup mg : group) {
					String code = mg.getCode();
					if (code != null) {
						if (code.equals("OA.Manager")) {
							mm = mg;
							break;
						}
					}
				}
				if (mm != null) {
					group.remove(mm);
					dao.insertEmum(GsonUtils.toJson(mm), "OA.Manager", "com.dortalio.entity.MenuGroup");
				}
				break;
			}
		}
		MeunsResponse mm = new MeunsResponse();
		mm.setMenus(menuS);
		dao.insertEmum(GsonUtils.toJson(mm), "Menus", "com.dortalio.response.MeunsResponse");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the task to the background instead of finishing this screen; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
