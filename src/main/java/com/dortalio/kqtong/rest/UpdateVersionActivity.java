/*
 * Shows the result of a server version check and, when a newer build is offered, downloads it
 * through DownloadService while showing progress. initData runs checkUpdate, whose background task
 * fetches a CheckUpdateResponse. onPostExecute stores that response and either shows a status
 * message or calls initNewVersionInfo, which sets APK_URL and shows the update button. Pressing
 * the button starts and binds DownloadService with APK_URL as the intent action. Once connected,
 * the binder gets the callback field, which moves the progress bar and, through mHandler, the
 * percentage text.
 */
package com.dortalio.kqtong.rest;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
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

import cn.jpush.android.api.TagAliasCallback;

import com.umeng.common.Log;
import com.dortalio.entity.CheckUpdate;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.StartActivity;
import com.dortalio.kqtong.common.BaseActivity;
import com.dortalio.kqtong.service.DownloadService;
import com.dortalio.response.CheckUpdateResponse;
import com.dortalio.webservice.EmployeeService;

import java.util.Set;

public class UpdateVersionActivity extends BaseActivity implements
		TagAliasCallback {

	ProgressBar pbrUpdateVer;
	TextView tvTitle, tvPrecentUpdateVer, tvSizeUpdateVer, tvInfoUpdateVer,
			tvVersionTitleUpdateVer;
	Button btnBack, btnUpdateVer;

	private boolean isBinded;

	CheckUpdateResponse response;
	public String APK_URL;
	SharedPreferences pre;
	/**
	 * Receives download events from the binder: the string "finish" closes this screen, and any
	 * other value must be an Integer percentage or the cast throws ClassCastException.
	 */
	private StartActivity.ICallbackResult callback = new StartActivity.ICallbackResult() {
		@Override
		public void OnBackResult(Object retValues) {
			if ("finish".equals(retValues)) {
				UpdateVersionActivity.this.finish();
			} else {
				int val = (Integer) retValues;
				pbrUpdateVer.setProgress(val);
				pbrUpdateVer.postInvalidate();
				// The percentage travels as the message's what field so mHandler can show it as
				// text; for example, 42 becomes "当前进度 ： 42%".
				mHandler.sendEmptyMessage(val);

			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.what;
			tvPrecentUpdateVer.setText("当前进度 ： " + progress + "%");
		}
	};

	private DownloadService.DownloadBinder binder;
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName components) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder binder) {
			UpdateVersionActivity.this.binder = (DownloadService.DownloadBinder) binder;
			isBinded = true;
			// Registers the callback with the binder and then starts it, so progress and finish
			// events from the service reach OnBackResult.
			UpdateVersionActivity.this.binder.addCallback(callback);
			UpdateVersionActivity.this.binder.start();
		}
	};

	@Override
	public void findView() {

		setContentView(R.layout.activity_update_version);

		Log.LOG = true;
		pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);

		tvTitle = (TextView) findViewById(R.id.unvisit_top_title);
		btnBack = (Button) findViewById(R.id.unvisit_top_back);

		pbrUpdateVer = (ProgressBar) findViewById(R.id.pbrUpdateVer);
		tvPrecentUpdateVer = (TextView) findViewById(R.id.tvPrecentUpdateVer);
		tvSizeUpdateVer = (TextView) findViewById(R.id.tvSizeUpdateVer);
		btnUpdateVer = (Button) findViewById(R.id.btnUpdateVer);
		tvInfoUpdateVer = (TextView) findViewById(R.id.tvInfoUpdateVer);
		tvVersionTitleUpdateVer = (TextView) findViewById(R.id.tvVersionTitleUpdateVer);

		super.findView();

	}

	@Override
	public void setListenner() {
		super.setListenner();
		btnUpdateVer.setOnClickListener(this);
		btnBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unvisit_top_back:
			this.finish();
			break;
		case R.id.btnUpdateVer:
			opcAplication.setDownload(true);
			tvPrecentUpdateVer.setVisibility(View.VISIBLE);
			pbrUpdateVer.setVisibility(View.VISIBLE);
			Intent it = new Intent(this, DownloadService.class);
			// The download address travels in the intent's action string; only initNewVersionInfo
			// sets it, which is also where the update button is made visible.
			it.setAction(APK_URL);
			// Starting the service as well as binding it keeps it running after onDestroy unbinds,
			// so the download can go on once this screen closes.
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
			break;
		default:
			break;
		}

	}

	@Override
	public void initData() {
		super.initData();

		tvTitle.setText("检查更新");

		checkUpdate();

	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		new AsyncTask<Void, Void, CheckUpdateResponse>() {

			@Override
			protected CheckUpdateResponse doInBackground(Void... params) {
				CheckUpdateResponse response = null;
				try {
					// The two-second wait and the clearing of the IsGuide400 preference share one
					// try block, so an interrupted sleep skips the preference write but still runs
					// the update check.
					Thread.sleep(2000);
					pre.edit().putBoolean("IsGuide400", false).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				response = EmployeeService.getInstance(opcAplication)
						.checkUpdate();
				return response;
			}

			@Override
			protected void onPostExecute(CheckUpdateResponse result) {
				super.onPostExecute(result);

				// This sets the activity's response field, because the doInBackground local of the
				// same name is out of scope here; initNewVersionInfo reads that field.
				response = result;

				if (result != null) {
					// Appending "" turns the status into text for comparison: 0 or -1 means up to
					// date, 1 or 2 shows the new version, anything else reports a failed check,
					// and a null result shows nothing.
					String statusCode = result.getStatus() + "";
					if ("0".equals(statusCode) || "-1".equals(statusCode)) {
						tvVersionTitleUpdateVer.setVisibility(View.VISIBLE);
						tvVersionTitleUpdateVer.setText("当前版本已经是最新版本。");
					} else if ("1".equals(statusCode)) {
						initNewVersionInfo();
					} else if ("2".equals(statusCode)) {
						initNewVersionInfo();
					} else {
						tvVersionTitleUpdateVer.setVisibility(View.VISIBLE);
						tvVersionTitleUpdateVer.setText("检查更新失败。");
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	protected void initNewVersionInfo() {

		if (response != null) {
			CheckUpdate checkUpdate = response.getResult();
			if (checkUpdate != null) {
				APK_URL = checkUpdate.getUri();
				tvVersionTitleUpdateVer.setVisibility(View.VISIBLE);
				tvVersionTitleUpdateVer.setText("发现新版本:"
						+ checkUpdate.getVersion());
				tvInfoUpdateVer.setText(checkUpdate.getInfo());
				btnUpdateVer.setVisibility(View.VISIBLE);
			}
		}
	}

	// 为接口添加回调实现方法
	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped only when the binder reports cancellation, so an active download
		// survives this screen being destroyed.
		if (isBinded)
			unbindService(conn);
		if (binder != null && binder.isCanceled()) {
			Intent it = new Intent(this, DownloadService.class);
			stopService(it);
		}
	}

}
