package com.dortalio.kqtong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.dortalio.kqtong.R;
import com.dortalio.kqtong.StartActivity;
import com.dortalio.kqtong.common.OPCAplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包。下载地址是启动或绑定本服务的 Intent 的 action；文件存到外部存储(系统安装程序能读到)，
 * 进度显示在通知栏并通过回调报告(整数百分比，完成时为 "finish")。
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 0x5a5;
	private static final String CHANNEL_ID = "download";

	private String apkUrl;
	private StartActivity.ICallbackResult callback;
	private boolean canceled;
	private boolean downloading;
	private NotificationManager notificationManager;
	private final DownloadBinder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {

		public void start() {
			startDownload();
		}

		public void addCallback(StartActivity.ICallbackResult callback) {
			DownloadService.this.callback = callback;
		}

		/** 下载失败时为 true，界面关闭时据此停止服务 */
		public boolean isCanceled() {
			return canceled;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null)
			apkUrl = intent.getAction();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (intent != null && intent.getAction() != null)
			apkUrl = intent.getAction();
		return binder;
	}

	private synchronized void startDownload() {
		if (downloading)
			return;
		downloading = true;
		canceled = false;
		new Thread() {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File apk = null;
		try {
			URL url = new URL(apkUrl);
			String name = new File(url.getPath()).getName();
			apk = new File(Environment.getExternalStorageDirectory(), name.endsWith(".apk") ? name : "kqtong.apk");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int last = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != last) {
						last = percent;
						showProgress(percent);
						if (callback != null)
							callback.OnBackResult(percent);
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			showProgress(100);
			if (callback != null)
				callback.OnBackResult(100);
			notificationManager.cancel(NOTIFY_ID);
			install(apk);
			// 界面收到 "finish" 会关闭自己，放到主线程去做
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (callback != null)
						callback.OnBackResult("finish");
				}
			});
		} catch (Exception e) {
			canceled = true;
			if (apk != null)
				apk.delete();
			showNotification(new RemoteViews(getPackageName(), R.layout.download_notification_layout), "下载失败", 0);
		} finally {
			downloading = false;
			((OPCAplication) getApplication()).setDownload(false);
			stopSelf();
		}
	}

	private void showProgress(int percent) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		showNotification(views, "正在下载 " + percent + "%", percent);
	}

	private void showNotification(RemoteViews views, String text, int percent) {
		views.setTextViewText(R.id.name, getString(R.string.app_name));
		views.setTextViewText(R.id.tv_progress, text);
		views.setProgressBar(R.id.progressbar, 100, percent, false);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notify_icon).setContent(views).setOnlyAlertOnce(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/** 打开系统安装界面 */
	private void install(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
