// Stand-in for the old Amap location API's LocationManagerProxy: answers a request for updates once, on the main thread, with the fix Android's LocationManager has (GPS, else network), in GCJ-02 as Amap reports it (the Baidu stand-in reports the same fix as bd09ll).
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.DeviceLocation;

public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** GPS fixes are always used when the device has one. */
	public void setGpsEnable(boolean enable) {
	}

	/** One delivery per request, whatever the provider ("gps" or "lbs"), interval and distance; null when there is no fix. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				pending.remove(listener);
				listener.onLocationChanged(read());
			}
		};
		removeUpdates(listener);
		pending.put(listener, r);
		handler.post(r);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable r = pending.remove(listener);
		if (r != null) {
			handler.removeCallbacks(r);
		}
	}

	public void destory() {
		for (Runnable r : pending.values()) {
			handler.removeCallbacks(r);
		}
		pending.clear();
	}

	private AMapLocation read() {
		DeviceLocation d = DeviceLocation.read(context, true);
		if (d == null) {
			return null;
		}
		AMapLocation a = new AMapLocation(d.location);
		a.setProvider(d.provider);
		double[] gcj = DeviceLocation.gcj02(d.location.getLatitude(), d.location.getLongitude());
		a.setLatitude(gcj[0]);
		a.setLongitude(gcj[1]);
		Bundle extras = null;
		if (d.address != null) {
			a.province = DeviceLocation.province(d.address);
			a.city = DeviceLocation.city(d.address);
			a.district = DeviceLocation.district(d.address);
			extras = new Bundle();
			extras.putString("desc", DeviceLocation.line(d.address));
		}
		a.setExtras(extras);
		return a;
	}
}
