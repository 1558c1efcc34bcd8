// Stand-in for the Baidu location SDK's LocationClient: delivers the fix Android's LocationManager has (GPS, else network) to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.DeviceLocation;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts the client; the first fix follows on the main thread. */
	public void start() {
		started = true;
		deliver();
	}

	/** Stops the client; no fix reaches the listeners after this. */
	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a fix was asked for; 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation bd = read();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(bd);
				}
			}
		});
	}

	private BDLocation read() {
		BDLocation bd = new BDLocation();
		DeviceLocation d = DeviceLocation.read(context, option.isNeedAddress);
		long when = System.currentTimeMillis();
		if (d != null) {
			Location l = d.location;
			bd.locType = LocationManager.GPS_PROVIDER.equals(d.provider) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			bd.latitude = l.getLatitude();
			bd.longitude = l.getLongitude();
			bd.radius = l.getAccuracy();
			bd.speed = l.getSpeed() * 3.6f;
			if (l.getTime() > 0) {
				when = l.getTime();
			}
			if (d.address != null) {
				bd.province = DeviceLocation.province(d.address);
				bd.city = DeviceLocation.city(d.address);
				bd.district = DeviceLocation.district(d.address);
				bd.addrStr = DeviceLocation.line(d.address);
			}
		}
		bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(when));
		return bd;
	}
}
