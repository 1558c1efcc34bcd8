/*
 * Takes one location fix from Baidu and then AMap and merges both into a new CurrentLocation that
 * the application object shares with other code. onStartCommand calls initLocation, which creates
 * the record and a log buffer and starts the Baidu client. On every branch the Baidu callback
 * fills the Baidu fields, requests AMap updates and posts a 20-second timeout. When a GPS fix has
 * no address, a worker thread reverse-geocodes it over HTTP. The flags bdIsOver and gdIsOver mark
 * each side finished; the AMap callback and the geocode thread each check both, and whichever sees
 * both set marks the record isOver and stops the service. onDestroy stops both providers and saves
 * the collected log text.
 */
package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dortalio.dto.CurrentLocation;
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
 * 请求地址
 * 
 */
public class RequestCurrentLocation extends Service implements
		AMapLocationListener, Runnable {
	/** 百度请求对象 */
	private LocationClient mLocationClient;

	/** 高德定位管理对象 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Application object; on each start its currentLocation field is pointed at this run's new
	 * record, so readers there see the result as it fills in.
	 */
	OPCAplication opcAplication;
	/** 当前位置(综合了百度和高德的数据) */
	CurrentLocation currentLocation;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/** 拿着经纬度去地图 */
	private void getBDAddress(final double lat, final double lon) {
		// The blocking HTTP call runs on its own thread so the Baidu callback returns at once; the
		// thread writes currentLocation and bdIsOver, and it may stop the service.
		new Thread() {
			public void run() {
				try {
					sb.append("百度GPS返回无地址,开始反查百度地址").append("\r\n");
					// The request asks for a JSONP callback and puts latitude before longitude in
					// the location parameter, so the body comes back wrapped as
					// renderReverse&&renderReverse(...).
					String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&callback=renderReverse&location="
							+ lat + "," + lon + "&output=json&pois=1";
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					String result2;
					try {
						HttpResponse response = client.execute(get);
						result2 = EntityUtils.toString(response.getEntity(),
								"utf-8");
					} finally {
						// Shutting the connection manager down in finally frees the connection
						// whether execute returned or threw.
						client.getConnectionManager().shutdown();
					}
					// These two steps remove the JSONP wrapper: the prefix is replaced and the
					// last character, the closing parenthesis, is cut, so
					// "renderReverse&&renderReverse({...})" becomes "{...}" for Gson.
					result2 = result2.replace("renderReverse&&renderReverse(",
							"");
					result2 = result2.substring(0, result2.length() - 1);
					BDPoiResponse bdPoiResponse = GsonUtils.fromJson(result2,
							BDPoiResponse.class);
					BDPoiResult bdPoiResult = bdPoiResponse.getBdPoiResult();
					// The Baidu side counts as done once a response parses, even if it holds no
					// result; the completion check comes only after the fields below are written.
					bdIsOver = true;
					if (bdPoiResult != null) {
						String address = bdPoiResult.getAddress();
						if (address != null && bdPoiResult.getPois() != null
								&& bdPoiResult.getPois().size() > 0) {
							// Adds the first POI as a landmark, e.g. address "A" with first POI
							// "B" becomes "A在B附近"; with no POIs the plain address is kept.
							address += "在" + bdPoiResult.getPois().get(0).getName() + "附近";
							sb.append("反查百度地址为" + address).append("\r\n");
						}
						// The address may be null here; in that case it is replaced with the
						// failure text below.
						currentLocation.setBdAddress(address);
						BDAddressComponent addressBDComponent = bdPoiResult
								.getAddressComponent();
						if (addressBDComponent != null) {
							currentLocation
									.setBdCity(addressBDComponent.getCity());
							// The district is stored in the BdCountry field, as in the Baidu
							// callback.
							currentLocation.setBdCountry(addressBDComponent
									.getDistrict());
							currentLocation
									.setBdProvince(addressBDComponent
											.getProvince());
						}
						if (address == null) {
							sb.append("反查百度地址失败了").append("\r\n");
							currentLocation.setBdAddress("百度反查地址失败");
						}
					}
					// Only the side that finishes second marks the record complete and stops the
					// service; if AMap is still pending, its callback does this later.
					if (gdIsOver && bdIsOver) {
						currentLocation.isOver = true;
						stopSelf();
					}

				} catch (Exception e) {
					// Any failure, such as a network error, a short body or a null response, still
					// closes the Baidu side so the service can finish.
					sb.append("反查百度地址异常了").append("\r\n");
					bdIsOver = true;
					if (gdIsOver && bdIsOver) {
						currentLocation.isOver = true;
						stopSelf();
					}

				}
			}

			;
		}.start();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command runs initLocation again, which replaces the shared record and
		// restarts the Baidu client.
		Log.i("RequestCurrentLocation", "onCreate----");
		initLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	/** 初始化百度 定位 */
	private void initLocation() {
		opcAplication = (OPCAplication) getApplication();
		// A new log buffer is made for each run; it is written out only in onDestroy.
		sb = new StringBuffer();
		sb.append("当前时间:" + AllDate.get24DateTime()).append("\r\n");
		currentLocation = new CurrentLocation();
		opcAplication.currentLocation = currentLocation;

		// If the service is started again while a request is running, the old client is stopped
		// before a new one replaces it.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		// Asks Baidu to include the street address, so the geocode thread is needed only when this
		// comes back empty.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		sb.append("百度开始请求定位").append("\r\n");
		// The listener is registered after start(); every AMap request below is made from inside
		// this callback, so AMap starts only after Baidu answers.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				sb.append("百度回调开始").append("\r\n");
				mAMapLocManager = LocationManagerProxy
						.getInstance(RequestCurrentLocation.this);
				// GPS is enabled on the AMap manager here, whichever provider the branch below
				// then requests.
				mAMapLocManager.setGpsEnable(true);
				Log.i("Test", "onReceiveLocation----" + location);

				// A null result marks Baidu failed and done, but AMap is still asked over the
				// network so one provider can still give a fix.
				if (location == null) {
					sb.append("百度回调location为空,确实失败了").append("\r\n");
					sb.append("百度虽然失败了,但是要继续启用高德").append("\r\n");
					mAMapLocManager.requestLocationUpdates(
							LocationProviderProxy.AMapNetwork, 2000, 10,
							RequestCurrentLocation.this);
					// The 20-second delay posts this service's run(), which sends a null AMap
					// result and so closes the AMap side if AMap never answers.
					handler.postDelayed(RequestCurrentLocation.this, 20000);
					currentLocation.setBdIsSuccess(false);
					bdIsOver = true;
				} else {

					// A latitude or longitude below 15 is marked as a failure; e.g. (0, 0) fails,
					// while (39.9, 116.4) passes. The values are still stored below either way.
					if (location.getLatitude() < 15
							|| location.getLongitude() < 15) {
						currentLocation.setBdIsSuccess(false);
						sb.append("百度回调location数据异常").append("\r\n");
						Log.i("Test", "小于15");
					} else {
						currentLocation.setBdIsSuccess(true);
						Log.i("Test", "大于15");
					}

					currentLocation.setBdLat(location.getLatitude());
					currentLocation.setBdLon(location.getLongitude());
					currentLocation.setBdAddress(location.getAddrStr());
					currentLocation.setBdProvince(location.getProvince());
					currentLocation.setBdCity(location.getCity());
					currentLocation.setBdCountry(location.getDistrict());
					// For a GPS fix, AMap is asked through the GPS provider rather than the
					// network one.
					if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS
						currentLocation.setLocationType("GPS");
						sb.append("百度回调location返回的是GPS模式").append("\r\n");
						/** 虽然是GPS模式,但还是要取高德数据 */
						mAMapLocManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 2000, 10,
								RequestCurrentLocation.this);
						handler.postDelayed(RequestCurrentLocation.this, 20000);
						// A null or empty address starts the reverse geocode, and bdIsOver stays
						// false until that thread ends.
						if (location.getAddrStr() == null
								|| location.getAddrStr().equals("")) {
							getBDAddress(location.getLatitude(),
									location.getLongitude());
						} else {
							// Baidu already gave the address, so the Baidu side is finished.
							bdIsOver = true;
						}

					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络
						Log.i("RequestCurrentLocation", "TypeNetWorkLocation");
						sb.append("百度回调location返回的是NetWork模式").append("\r\n");
						// A network fix already carries its address, so the Baidu side is done at
						// once.
						bdIsOver = true;

						currentLocation.setLocationType("网络基站");
						mAMapLocManager.requestLocationUpdates(
								LocationProviderProxy.AMapNetwork, 2000, 10,
								RequestCurrentLocation.this);
						handler.postDelayed(RequestCurrentLocation.this, 20000);
					} else {
						Log.i("Test", "location返回的数据有问题");
						sb.append("百度回调location返回的数据有问题").append("\r\n");
						// For any other location type, AMap is requested over the network with
						// the 20 s timeout.
						bdIsOver = true;
						mAMapLocManager.requestLocationUpdates(
								LocationProviderProxy.AMapNetwork, 2000, 10,
								RequestCurrentLocation.this);
						handler.postDelayed(RequestCurrentLocation.this, 20000);

					}
					// The accuracy radius is stored for every non-null result, valid or not.
					currentLocation.setBdRadius(location.getRadius());
					Log.i("RequestCurrentLocation", "百度地址"
							+ currentLocation.getBdAddress());
					sb.append("百度回调结果为")
							.append(currentLocation.getBdAddress())
							.append(currentLocation.getBdLat()).append("---")
							.append(currentLocation.getBdLon()).append("精度为")
							.append(location.getRadius())
							.append("\r\n");
					sb.append("开始启用高德定位").append("\r\n");
				}

			}
		});
	}

	/**
	 * Shared log, appended from the main thread and the geocode thread; StringBuffer synchronizes
	 * each single append.
	 */
	StringBuffer sb;

	@Override
	public void onDestroy() {
		// Exceptions during cleanup are swallowed so super.onDestroy is always reached.
		try {

			sb.append("定位服务销毁了").append("\r\n");
			// 销毁定位
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			if (mAMapLocManager != null) {
				// Listener updates are removed before the AMap manager is destroyed.
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			// The whole run's log is saved to a fixed folder under /sdcard when the service ends.
			DisplayUtil.saveSdcard("/sdcard/waiqin/" + "最新单次请求定位/",
					sb.toString(), "", this);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/**
	 * The platform Location callbacks are left empty; AMap results arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {

			Log.i("RequestCurrentLocation", "onLocationChanged");
			// Cancels the pending 20-second timeout so run() does not send a second, null result
			// after a real one.
			handler.removeCallbacks(this);
			sb.append("高德开始回调").append("\r\n");
			// Every AMap callback, the null one from the timeout included, closes the AMap side.
			gdIsOver = true;
			if (location != null) {
				currentLocation.setGdRadius(location.getAccuracy());
				// Same rule as for Baidu: either coordinate below 15 marks the AMap fix as failed.
				if (location.getLatitude() < 15 || location.getLongitude() < 15) {
					currentLocation.setGdIsSuccess(false);
				} else {
					currentLocation.setGdIsSuccess(true);
				}

				currentLocation.setGdLat(location.getLatitude());
				currentLocation.setGdLon(location.getLongitude());

				// The AMap address is read from the extras under "desc"; without extras the fix is
				// marked failed even when it has coordinates.
				Bundle locBundle = location.getExtras();
				if (locBundle != null) {
					String gdAddress = locBundle.getString("desc");

					Log.i("RequestCurrentLocation", "高德地址" + gdAddress);
					currentLocation.setGdAddress(gdAddress);
				} else {
					currentLocation.setGdIsSuccess(false);
				}

				sb.append("高德回调结果为").append(currentLocation.getGdAddress())
						.append(currentLocation.getGdLat()).append("---")
						.append(currentLocation.getGdLon()).append("精度为")
						.append(currentLocation.getGdRadius()).append("\r\n");
			} else {
				Log.i("RequestCurrentLocation", "失败----");
				sb.append("高德回调返回数据异常").append("\r\n");
				currentLocation.setGdIsSuccess(false);
			}
			if (gdIsOver && bdIsOver) {
				currentLocation.isOver = true;
				stopSelf();
			}

		} catch (Exception e) {
			// An exception while reading the result still closes the AMap side and runs the same
			// completion check.
			gdIsOver = true;
			sb.append("高德回调返回异常").append("\r\n");
			if (gdIsOver && bdIsOver) {
				currentLocation.isOver = true;
				stopSelf();
			}
		}

	}

	/**
	 * volatile because the geocode thread and the main thread both read and write these flags.
	 */
	volatile boolean gdIsOver;
	volatile boolean bdIsOver;

	/** 如果20秒钟高德没有回调，强制结束高德定位 */
	private Handler handler = new Handler();

	@Override
	public void run() {
		// Casting null selects the AMapLocation overload, which treats it as a failed AMap result.
		onLocationChanged((AMapLocation) null);
	}
}
