/*
 * Requests a Tencent location fix in GCJ-02 coordinates and writes the first result into a new
 * CurrentLocation placed on the application object. The same latitude and longitude go into both
 * the Bd and Gd fields, and the Tencent accuracy goes into the Bd radius. The first
 * onLocationChanged call, success or error, marks the record isOver and stops the service, and
 * onDestroy removes the listener. A 20-second delayed run() is also posted.
 */
package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.kqtong.common.OPCAplication;

/** 腾讯定位服务 */
public class TencentCurrentLocation extends Service implements
		TencentLocationListener, Runnable {
	TencentLocationManager tlm;
	OPCAplication opcApp;
	CurrentLocation cl;
	Handler handler=new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	private void startLocation() {
		opcApp = (OPCAplication) getApplication();
		cl = new CurrentLocation();
		// The application's shared record is replaced before updates start, so readers see this
		// run's result from the first callback.
		opcApp.currentLocation = cl;
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setInterval(5000);
		request.setRequestLevel(4);
		tlm = TencentLocationManager.getInstance(this);
		tlm.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		tlm.requestLocationUpdates(request, this);
		handler.postDelayed(this, 20000);
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	@Override
	public void run() {
		
		
	}
	
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {

		if (error == TencentLocation.ERROR_OK) {
			if (location != null) {
				cl.setLbsType("Tencent");
				cl.setBdRadius(location.getAccuracy());

				double lat = location.getLatitude();
				double lng = location.getLongitude();
				// Either coordinate below 15 marks the fix as failed, as in the other location
				// service, but the values are still stored.
				if (lat < 15 || lng < 15) {
					cl.setBdIsSuccess(false);
				} else {
					cl.setBdIsSuccess(true);
				}
				cl.setBdLat(lat);
				cl.setBdLon(lng);
				cl.setGdLat(lat);
				cl.setGdLon(lng);
				String province = location.getProvince();
				String city = location.getCity();
				// An empty or blank province falls back to the city; e.g. province "" with city
				// "X" stores "X" in both fields.
				if (province == null || province.trim().length() < 1)
					province = city;
				cl.setBdProvince(province);
				cl.setBdCity(city);
				cl.setBdCountry(location.getDistrict());
				cl.setLocationType(location.getProvider());
			} else {
				cl.setBdIsSuccess(false);
			}
		} else {
			cl.setBdIsSuccess(false);
		}
		// Any callback, whether it succeeded or not, finishes the request, so only the first
		// result is used.
		cl.isOver = true;
		this.stopSelf();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		tlm.removeUpdates(this);
	}
}
