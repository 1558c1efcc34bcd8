package com.dortalio.kqtong.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.broadcast.CommandReceiver;

/**
 * Keeps a connectivity-change receiver registered and holds a partial wake lock for as long as the
 * service lives.
 */
public class NetListenerService extends Service {

	CommandReceiver mReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	PowerManager.WakeLock wakeLock = null;
	@Override
	public void onCreate() {
		super.onCreate();
		acquireWakeLock();
		// Only below API 18 is the service moved to the foreground, using a bare Notification with
		// id -1212.
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(-1212, new Notification());
		}
		netChange();
	}

	@Override
	public void onDestroy() {
		releaseWakeLock();
		unregisterReceiver(mReceiver);
		// Every destroy starts the service again. The new intent carries no Action extra, so
		// onStartCommand does not treat it as exit.
		Intent localIntent = new Intent();
		localIntent.setClass(this, NetListenerService.class);
		startService(localIntent);
		super.onDestroy();

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = "";
		if (intent != null)
			action = intent.getStringExtra("Action");
		// A null intent or an "exit" action stops the service. Any other intent leaves it running.
		if ("exit".equals(action) || intent == null) {
			Log.i("Test", "NetListenerService销毁了");
			stopSelf();
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	private void netChange() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new CommandReceiver();
		registerReceiver(mReceiver, mFilter);
	}

	public void onTaskRemoved(Intent rootIntent) {
		Log.i("Test", "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
	public void createInform(){
		
		Intent intent=new Intent(getApplicationContext(),MainActivity.class);
		PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		//新建Notification 
		@SuppressWarnings("deprecation")
		Notification notification=new Notification(R.drawable.notify_icon, "~~", System.currentTimeMillis());
		//设置标题
		notification.setLatestEventInfo(getApplicationContext(), "点击查看", "点击查看详细内容", pendingIntent);
		//不可清除
		notification.flags=Notification.FLAG_NO_CLEAR;
		//发出通知
		NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(100, notification);
		startForeground(0, notification);
		
	}
	/**
	 * The lock is created and acquired at most once while held. Exceptions are swallowed, so
	 * creation goes on without a lock.
	 */
	private void acquireWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					wakeLock = pm.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PostLocationService");
					if (wakeLock != null) {
						wakeLock.acquire();
					}
				}
			}
		} catch (Exception e) {
			
		}
	}

	private void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				// Cleared so a later acquire creates a fresh lock instead of skipping.
				wakeLock = null;
			}
		} catch (Exception e) {
			stopSelf();
		}
	}
}
