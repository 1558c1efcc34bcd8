/*
 * Takes a single location fix from the Amap client and stores it on the application's shared
 * CurrentLocation. Each start replaces that object and registers for network updates with GPS
 * enabled. The first callback copies the fix into both the Gd and Bd fields, sets isOver and stops
 * the service, whose onDestroy then unregisters the listener.
 */
package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.kqtong.common.OPCAplication;

public class AmapCurrentLocation extends Service implements AMapLocationListener,Runnable{
	OPCAplication opcApp;
	LocationManagerProxy lmp;
	Handler handler = new Handler();
	CurrentLocation cl;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startLocation(){
		opcApp = (OPCAplication) getApplication();
		// The new object is published on the application before updates start, so readers of
		// opcApp.currentLocation see this run's object and can poll its isOver flag.
		cl = new CurrentLocation();
		opcApp.currentLocation = cl;
		lmp = LocationManagerProxy.getInstance(this);
		// Asks for updates every 2000 ms or 10 m of movement; only the first one is used, because
		// the callback stops the service.
		lmp.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10, this);
		lmp.setGpsEnable(true);
		handler.postDelayed(this, 20000);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void run() {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			cl.setGdIsSuccess(true);
			cl.setBdIsSuccess(true);
			cl.setLbsType("Amap");
			
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			
			//地址位置
			cl.setBdLat(lat);
			cl.setBdLon(lng);
			cl.setGdLat(lat);
			cl.setGdLon(lng);
			
			//地址信息
			String add = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// Bundle.getString returns null when the key is absent, so the stored address can
				// be null as well as empty.
				add = locBundle.getString("desc");
			}
			cl.setBdAddress(add);
			cl.setGdAddress(add);
			
			String shen = location.getProvince();// 省信息
			String shi = location.getCity();// 城市信息
			String qu = location.getDistrict();// 城区信息
			// Falls back to the city when no province is given, so a fix with a null province and
			// a set city stores the city in both the province and city fields.
			if (shen == null && shi != null) {
				shen = shi;
			}
			cl.setGdProvince(shen);	
			cl.setBdProvince(shen);
			cl.setGdCity(shi);
			cl.setBdCity(shi);
			cl.setGdCountry(qu);
			cl.setBdCountry(qu);
			
			// A provider other than GPS or network leaves the location type untouched by this
			// method.
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				cl.setLocationType("GPS");
			} else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
				cl.setLocationType("网络基站");
			}
		} else {
			cl.setGdIsSuccess(false);
			cl.setBdIsSuccess(false);
		}
		// Set both after a fix and after a null location, so a caller polling isOver stops waiting
		// in either case; the success flags tell the two cases apart.
		cl.isOver = true;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
	
	private void stopLocation() {
		if (lmp != null) {
			lmp.removeUpdates(this);
			lmp.destory();
		}
		lmp = null;
	}
	
}
