package com.dortalio.kqtong.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test steps of the background work: alarms, services and the network as Android runs them. */
class Bg {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Fires the scheduled alarm whose intent has this action, as the AlarmManager would. */
	static void fire(String action) throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				a.operation.send();
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no alarm " + action);
	}

	/** The start request the app made for this service, or null. */
	static Intent started(Class<? extends Service> cls) {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if (cls.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	/** Runs the service the app asked to start (onCreate, onStartCommand), as Android would. */
	static <T extends Service> T run(Class<T> cls) {
		Intent i = started(cls);
		if (i == null)
			fail("not started: " + cls.getSimpleName());
		return Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
	}

	/** Turns the device's network off or on; on, the system's CONNECTIVITY_CHANGE broadcast follows. */
	static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		if (on) {
			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowLooper.idleMainLooper();
		}
	}
}
