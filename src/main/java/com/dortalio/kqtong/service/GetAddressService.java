/*
 * Resolves an address for the current position using the Baidu LocationClient held by the
 * application, and reports the result through fields on that shared application object. A start
 * resets those fields and starts or re-requests the client. A background thread then polls two
 * receive flags until both are set or about 20 seconds pass. It picks the address either by
 * reverse-geocoding Baidu's GPS coordinates over HTTP or from the stored Amap and Baidu addresses,
 * appends each step to a StringBuffer log written to the sdcard, and finally sets
 * IsAddressServiceOver and stops the service.
 */
package com.dortalio.kqtong.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.LocationClient;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.BDAddressComponent;
import com.dortalio.pojo.BDPoiResult;
import com.dortalio.response.BDPoiResponse;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GsonUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 位置信息重需接口
 */
@SuppressLint("SdCardPath")
public class GetAddressService extends Service implements AMapLocationListener{

	// 休眠锁
	PowerManager.WakeLock wakeLock = null;
	String address = null, bdAddress = null, desc = null;

	OPCAplication opcAplication;

	LocationClient mLocationClient = null;
	CommandReceiver cmdReceiver;
	StringBuffer sb;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// If resetting state or starting the client throws, the run is marked finished and the
		// service is stopped, but the wait thread below is still started.
		try {
		openBDLocation();
		} catch (Exception e) {
			opcAplication.IsAddressServiceOver=true;
			stopSelf();
		}
		
		new Thread() {
			public void run() {
				int t = 0;
				try {

					// Nothing in this class sets either receive flag to true; the loop relies on
					// them being set on the shared application object.
					while (!opcAplication.gdIsReceiveLocation
							|| !opcAplication.bdIsReceiveLocation) {
						Log.i("Test", "等待中.....");
						t++;
						// Each pass sleeps 200 ms, and the loop gives up once t reaches 101, about
						// 20 seconds. If Amap is the one missing, its coordinates and desc are
						// cleared. Otherwise Baidu's values, including latitudeStr, are cleared,
						// which sends the code below into the failure branch.
						if (t > 100) {// 20秒不跳出了也跳出了等待
							if (!opcAplication.gdIsReceiveLocation) {
								sb.append("\r\n").append("等待高德回调超时了");
								opcAplication.gdLat = 0.0;
								opcAplication.gdLon = 0.0;
								opcAplication.desc = null;
							} else {
								opcAplication.latitude = 0;
								opcAplication.longitude = 0;
								opcAplication.latitudeStr = null;
								opcAplication.longitudeStr = null;
								opcAplication.bdAddress = null;
								opcAplication.address=null;
								sb.append("\r\n").append("等待百度回调超时了");
							}
							DisplayUtil.saveSdcard("/sdcard/waiqin/获取位置/",
									sb.toString(), "", opcAplication); 
							opcAplication.IsAddressServiceOver=true;
							stopSelf();
							break;
						}
						Thread.sleep(200);
					}

				} catch (Exception ex) { 
					sb.append("等待百度回调异常");
					DisplayUtil.saveSdcard("/sdcard/waiqin/获取位置/",
							sb.toString(), "", opcAplication);
					opcAplication.IsAddressServiceOver=true;
					stopSelf();
				}
				// A null latitudeStr means there is no usable Baidu fix, whether from a timeout or
				// a missing callback, so a failure message becomes the address.
				if (opcAplication.latitudeStr == null) {
					opcAplication.address = "定位失败,请重试!!!";
					sb.append("百度定位回调失败");
					DisplayUtil.saveSdcard("/sdcard/waiqin/获取位置/",
							sb.toString(), "", opcAplication);
					opcAplication.IsAddressServiceOver=true;
					stopSelf();
				} else {
					// For a GPS-based Baidu fix the address comes from reverse geocoding when a
					// network is present, else from getAddress; the flag is reset for the next run.
					if (opcAplication.bdIsByGps) { // 百度通过GPS定位
						Log.i("Test", "将使用GPS数据");
						opcAplication.bdIsByGps = false;
						sb.append("定位方式:").append("获取位置通过GPS\r\n");
						if (DisplayUtil.isConnect(opcAplication)) { // 有网络把百度定位结果地址取出来
							getBDAddress(); 
						} else {
							getAddress();
						}
					} else {
						sb.append("定位方式:").append("获取位置通过网络基站\r\n");
						getAddress();
					}
					DisplayUtil.saveSdcard("/sdcard/waiqin/获取位置/",
							sb.toString(), "", opcAplication);
					opcAplication.IsAddressServiceOver=true;
					stopSelf();
				}
			};
		}.start();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 地址依次取: 高德地址 > 百度地址 > 定位失败提示
	 */
	protected void getAddress() {
		// The null checks set the priority: the Amap desc first, then the Baidu address, then a
		// failure message; an empty string counts as present.
		try {
			if (!(opcAplication.desc == null)) {
				Log.i("Test", "使用高德地址");
				opcAplication.address = opcAplication.desc;
			} else {

				if (!(opcAplication.bdAddress == null)) {
					opcAplication.address = opcAplication.bdAddress;
					Log.i("Test", "使用百度地址");
				} else {
					opcAplication.address = "定位失败,请重试";
				}
			}
		} catch (Exception e) {
			opcAplication.address = "获取失败,请重试";
			sb.append("高德地址异常了" + address + "\r\n");
			opcAplication.IsAddressServiceOver=true;
			stopSelf();

		}
	}

	// get address
	private void getBDAddress() {
		try {
			// Builds a reverse-geocoding request from the Baidu latitude and longitude strings
			// with POIs enabled; the response arrives wrapped in a renderReverse callback.
			String addressurl = "https://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
					+ opcAplication.latitudeStr
					+ ","
					+ opcAplication.longitudeStr + "&output=json&pois=1";
			HttpClient hcclient = new DefaultHttpClient();
			HttpGet hcget = new HttpGet(addressurl);
			String string;
			try {
				HttpResponse hces = hcclient.execute(hcget);
				string = EntityUtils.toString(hces.getEntity(), "utf-8");
			} finally {
				hcclient.getConnectionManager().shutdown();
			}
			// Removing the callback prefix and the last character, the closing parenthesis, leaves
			// plain JSON for Gson.
			string = string.replace("renderReverse&&renderReverse(", "");
			String json = string.substring(0, string.length() - 1);
			BDPoiResponse poiResponse = GsonUtils.fromJson(json, BDPoiResponse.class);
			BDPoiResult res = poiResponse.getBdPoiResult();
			if (res != null) {
				bdAddress = res.getAddress();
				sb.append("GPS百度地址:").append(bdAddress + "\r\n")
						.append("百度经纬度:" + opcAplication.latitudeStr + "---"
								+ opcAplication.longitudeStr);
				// Appends the first POI's name, so an address A whose first POI is P becomes
				// "A在P附近".
				if (bdAddress != null && res.getPois() != null && res.getPois().size() > 0) {
					bdAddress = bdAddress + "在"
							+ res.getPois().get(0).getName() + "附近";
				}
				opcAplication.address = bdAddress;
				BDAddressComponent b = res.getAddressComponent();

				if (b != null) {
					opcAplication.province = res.getAddressComponent().getProvince();
					opcAplication.city = res.getAddressComponent().getCity();
					opcAplication.district = res.getAddressComponent().getDistrict();
				}

				// A result without an address falls back to the stored Amap or Baidu address
				// through getAddress.
				if (bdAddress == null) {
					sb.append("GPS地址获取失败---启用高德地址" + "\r\n");
					getAddress();
				}
			} else {
				sb.append("GPS地址获取失败---启用高德地址" + "\r\n");
				getAddress();
			}
		} catch (Exception e) {
			// Any failure, including a malformed or empty response, falls back to getAddress and
			// ends the run here; after this method returns, the thread also saves the log and
			// stops the service.
			e.printStackTrace();
			sb.append("异常了：GPS地址获取失败---启用高德地址" + "\r\n");
			getAddress();
			DisplayUtil.saveSdcard("/sdcard/waiqin/获取位置/",
					sb.toString(), "", opcAplication);
			opcAplication.IsAddressServiceOver=true;
			stopSelf();
		}
	}

	private void openBDLocation() { 
		opcAplication = (OPCAplication) (getApplication());
		sb = new StringBuffer();
		opcAplication.sb = sb;
		// Clearing these shared fields first lets the wait loop and callers tell this run's
		// results apart from stale ones.
		opcAplication.IsAddressServiceOver=false;
		opcAplication.bdIsReceiveLocation = false;
		opcAplication.gdIsReceiveLocation = false;
		opcAplication.address = null;
		opcAplication.latitudeStr = null;
		opcAplication.longitudeStr = null;
		opcAplication.bdIsByGps = false;
		mLocationClient = opcAplication.mLocationClient;
		Log.i("Test", "调用百度，等待回调");
		// A running client is asked for a new fix and a stopped one is started. With no client,
		// only a note is logged, and the wait times out unless both flags get set.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		} else {
			sb.append("\r\n" + "百度位置mLocationClient为null");
		}
		sb.append("\r\n" + "当前时间:" + AllDate.get24DateTime() + "\r\n");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("Test", "GetAddressService销毁了");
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
	public void onLocationChanged(AMapLocation amapLocation) {
		
		if (amapLocation != null) {
			Bundle locBundle = amapLocation.getExtras();
			if (locBundle != null) {
				locBundle.getString("desc");
			}
		}
	}
	
}
