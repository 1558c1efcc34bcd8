/*
 * Acts as the splash screen. If the stored login flag is set, it goes straight to the main screen.
 * Otherwise it registers push tags and an alias, then runs a background update check. The check
 * decides between the guide, gesture-unlock or login screen, or shows an update dialog. Confirming
 * the dialog starts and binds DownloadService with the APK address as the intent action; the
 * service then reports progress through the callback. The fields response and intent carry the
 * check's outcome from the async task to the dialog buttons.
 */
package com.dortalio.kqtong;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.trinea.android.common.util.PreferencesUtils;

import com.umeng.common.Log;
import com.dortalio.entity.CheckUpdate;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.rest.UnlockGesturePasswordActivity;
import com.dortalio.kqtong.service.DownloadService;
import com.dortalio.myview.LockPatternUtils;
import com.dortalio.response.CheckUpdateResponse;
import com.dortalio.webservice.EmployeeService;
import com.dortalio.webservice.imp.LoadDataFromServer;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 启动页面
 */
public class StartActivity extends BaseActivity implements LoadDataFromServer,
		TagAliasCallback {
	/**
	 * The two buttons and the info and version views belong to edialog, not to the activity
	 * layout.
	 */
	Button cannel;
	Button update;
	ProgressBar downloadProgress;
	TextView downloadSize;
	TextView downloadPrecent;
	TextView info;
	TextView version;
	Dialog edialog;
	/**
	 * Filled by initDialog from the update result's URI and handed to DownloadService as the
	 * intent action.
	 */
	public String APK_URL;
	private DownloadService.DownloadBinder binder;
	Intent intent = null;
	private boolean isDestroy = true;
	SharedPreferences pre;

	/**
	 * Last update-check result, written in onPostExecute and read by initDialog and by the cancel
	 * button.
	 */
	CheckUpdateResponse response;

	/**
	 * On connect the callback is registered before start, so no progress report is sent before
	 * this screen is listening; isBinded lets onDestroy unbind only when a binding exists.
	 */
	ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};

	private boolean isBinded;

	// 定义一个接口以用于操作下载
	public interface ICallbackResult {
		public void OnBackResult(Object object);
	}

	/**
	 * The string "finish" closes the screen; any other object is cast to an Integer percentage,
	 * e.g. 42 sets the bar to 42 and posts message 42, which the handler shows as "当前进度 ： 42%".
	 */
	private ICallbackResult callback = new ICallbackResult() {
		public void OnBackResult(Object object) {
			if ("finish".equals(object)) {
				finish();
			} else {
				int i = (Integer) object;

				downloadProgress.setProgress(i);
				downloadProgress.postInvalidate();
				mHandler.sendEmptyMessage(i);
			}
		}
	};

	/**
	 * Created during activity construction, so it handles messages on the main thread and can
	 * touch the percentage view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			downloadPrecent.setText("当前进度 ： " + msg.what+ "%");
		}
	};

	/**
	 * The update views are looked up on edialog, so this must run before setListenner attaches
	 * click handlers to them.
	 */
	@Override
	public void findView() {
		setContentView(R.layout.activity_splash);
		Log.LOG = true;
		// Holds the one-time guide flag read in checkUpdate.
		pre = getSharedPreferences("loginvalue", MODE_PRIVATE);
		downloadProgress = (ProgressBar) findViewById(R.id.splash_bar);
		downloadSize = (TextView) findViewById(R.id.download_size);
		downloadPrecent = (TextView) findViewById(R.id.download_precent);
		super.findView();
		edialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		edialog.setContentView(R.layout.dialog_checkupdate);
		update = (Button) edialog.findViewById(R.id.dialog_checkupdate_ok);
		cannel = (Button) edialog.findViewById(R.id.dialog_checkupdate_cannel);
		info = (TextView) edialog.findViewById(R.id.dialog_checkupdate_info);
		version = (TextView) edialog
				.findViewById(R.id.dialog_checkupdate_title);
	}

	@Override
	public void setListenner() {
		super.setListenner();
		update.setOnClickListener(this);
		cannel.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		
			//检查登录
				boolean isLogining = PreferencesUtils.getBoolean(opcAplication, "IsLogining");
				// A logged-in user skips both the push registration and the update check.
				if(isLogining){
					Header.getInstance(opcAplication).getEmployeeId();
					Intent intent = new Intent(StartActivity.this, MainActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
					
				}else{
					  // Two separate registrations, each passing one value and null for the other;
					  // both report to gotResult.
					  Set<String> tagSet = new LinkedHashSet<String>();
					  tagSet.add("zichen01");
					  JPushInterface.setAliasAndTags(opcAplication, null, tagSet,StartActivity.this);
					  JPushInterface.setAliasAndTags(opcAplication, "@@@@@", null,StartActivity.this);
				
					checkUpdate();
				}
	}

	private void checkUpdate() {
		new AsyncTask<Void, Void, CheckUpdateResponse>() {
			boolean isGuide = false;

			@Override
			protected CheckUpdateResponse doInBackground(Void... params) {
				CheckUpdateResponse updateResponse = null;
				try {
					// Keeps the splash visible for at least two seconds before the network call.
					Thread.sleep(2000);
					// Defaults to true and is immediately overwritten with false, so only the
					// first launch sees true, even if that launch ends in the update dialog.
					isGuide = pre.getBoolean("IsGuide400", true);
					pre.edit().putBoolean("IsGuide400", false).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even if the sleep or the preference write threw.
				updateResponse = EmployeeService.getInstance(opcAplication).checkUpdate();
				return updateResponse;
			}

			@Override
			protected void onPostExecute(CheckUpdateResponse result) {
				super.onPostExecute(result);
				// Default destination: gesture unlock when a pattern is saved, otherwise login; it
				// is kept in the field so the cancel button can reuse it.
				LockPatternUtils mLockPatternUtils = new LockPatternUtils(opcAplication);
				if (mLockPatternUtils.savedPatternExists()) {
					intent = new Intent(StartActivity.this,
							UnlockGesturePasswordActivity.class);
				} else {
					intent = new Intent(StartActivity.this, LoginActivity.class);
				}
				response = result;
				// A null result goes to the default destination without checking the guide flag.
				if (result == null){
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				}else {
					// Appending "" turns a null status into "null", which falls through to the
					// final else branch.
					String status = result.getStatus() + "";
					// 说明不需要更新
					if ("0".equals(status) || "-1".equals(status)) {
						if (isGuide) {
							intent = new Intent(StartActivity.this,
									GuideActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						} else {
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						}
					} else if ("1".equals(status)) {
						// 可选更新
						initDialog();
					}else if("2".equals(status)){
						// 需要强制更新
						initDialog();
					}else{
						// Any unrecognised status is treated the same as no update.
						if (isGuide) {
							intent = new Intent(StartActivity.this,
									GuideActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						} else {
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						}
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the progress bar while the check runs.
				downloadProgress.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	// 设置更新提示窗口
	protected void initDialog() {
		// If either the response or its result is null, no dialog appears and the screen stays on
		// the splash.
		if(response!=null){
			CheckUpdate update = response.getResult();
			if (update!=null) {
				APK_URL = update.getUri();
				String str = response.getStatus();
				// Status "1" is an optional update, so cancel means "later"; any other status
				// makes cancel quit the app.
				cannel.setText(str.equals("1")?"暂不更新":"退出应用");
				info.setText(update.getInfo());
				version.setText("发现新版本:" + update.getVersion());
				// Prevents showing the dialog on an activity that is already finishing.
				if(!isFinishing()){
					edialog.show();
				}
			}
		}
	}

	@Override
	public void before() {
	}

	@Override
	public void after(Object t) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isDestroy = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBinded)
			unbindService(conn);

		// The service is stopped only when the binder reports the download as canceled, so a
		// running download continues after this screen is destroyed.
		if (binder != null && binder.isCanceled()) {
			Intent it = new Intent(this, DownloadService.class);
			stopService(it);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_checkupdate_ok:
			// The service is started before it is bound, so it keeps running after the binding
			// ends.
			edialog.cancel();
			opcAplication.setDownload(true);
			downloadPrecent.setVisibility(View.VISIBLE);
			Intent it = new Intent(this, DownloadService.class);
			it.setAction(APK_URL);
			startService(it);
			bindService(it, conn, BIND_AUTO_CREATE);
			break;
		case R.id.dialog_checkupdate_cannel:
			edialog.dismiss();
			// 可选更新时取消则继续进入，否则退出应用
			if (response.getStatus().equals("1") && intent != null) {
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Push registration results are ignored.
	 */
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
	}

}
