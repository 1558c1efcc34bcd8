/*
 * Counts down the application object's shared timeLength by one each second on a Timer thread,
 * starting as soon as the service is created. When the value is zero or less, it cancels the timer
 * and stops itself.
 */
package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dortalio.kqtong.common.OPCAplication;

import java.util.Timer;
import java.util.TimerTask;

public class SMSService extends Service {
	/** 每秒调用一次，倒计时结束后自动停止 */
	Timer timer = new Timer();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	OPCAplication opcAplication;

	@Override
	public void onCreate() {
		super.onCreate();
		opcAplication = (OPCAplication) getApplication();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (opcAplication.timeLength <= 0) {

					timer.cancel();
					stopSelf();
				} else {
					opcAplication.timeLength--;
				}
			}
		};

		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void onDestroy() {
		// Cancelling here also ends the countdown when the service is stopped from outside.
		timer.cancel();
		super.onDestroy();
	}

}
