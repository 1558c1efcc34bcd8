/*
 * Runs one timed location report per start: it checks login flags in the "loginvalue" preferences,
 * holds a wake lock, asks Baidu for a fix, and asks AMap for a fix from inside Baidu's callback.
 * After 5 seconds a Timer thread polls the shared CurrentLocation until both callbacks have
 * finished or 30 seconds pass. It then merges the two results into a SignData, works out speed and
 * stay time from the previous point kept in preferences, and either sends the record or stores it
 * through LocationDao. Every step appends to the StringBuffer sb, which onDestroy writes to the SD
 * card.
 */
package com.dortalio.kqtong.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dortalio.dao.LocationDao;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.entity.SignData;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.SignService;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements AMapLocationListener so that the AMap manager can deliver fixes straight to this
 * service; only the AMapLocation overload of onLocationChanged does any work.
 */
public class TimerService extends Service implements AMapLocationListener {

	// 电源管理
	PowerManager.WakeLock wakeLock = null;
	
	// 定时类
	Timer timer = new Timer();
	
	// 本地缓存
	SharedPreferences pre;
	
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

		opcAplication = (OPCAplication) getApplication();
		sb = new StringBuffer();
		pre = getSharedPreferences("loginvalue", MODE_PRIVATE);

		// isCan defaults to false and IsJustLogin defaults to true, so the first start after login
		// passes both gates below even outside working time; with both flags false the service
		// stops without locating.
		isCan = pre.getBoolean("IsCanLocation", false);
		boolean isJustLogin = pre.getBoolean("IsJustLogin", true);
		// 是否是工作时间
		if (!isCan && !isJustLogin) {
			sb.append("不是工作时间，不允许上报位置").append("\r\n");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// 用户是否允许获取位置
		boolean IsAllowUpLocation = pre.getBoolean("IsAllowUpLocation", true);

		// Like the working-time gate, this permission check is skipped while IsJustLogin is still
		// true.
		if (!IsAllowUpLocation && !isJustLogin) {
			sb.append("用户不允许获取自身位置").append("\r\n");
			this.stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		try {
			acquireWakeLock();
			initLocation(); // 定位服务获取位置信息
		} catch (Exception e) {
			// Clears the first-login flag so that the next start is held to both gates again.
			pre.edit().putBoolean("IsJustLogin", false).commit();
			sb.append("初始化位置错误信息----").append("\r\n");
			this.stopSelf();
		}

		// 延时等待定位完成后上报位置
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				try {
					// Cleared before the wait so that only the first run after login bypasses the
					// gates, even if this run later fails.
					pre.edit().putBoolean("IsJustLogin", false).commit(); // 不是首次登陆，关闭，这是在定时服务
																			// 退出的时候 确保只上报了一次

					int i = 0;
					// Each pass sleeps 200 ms, so 150 passes cap the wait at about 30 s; isOver is
					// set only by onLocationChanged once both Baidu and AMap are done, and a
					// timeout still goes on to upPosition with whatever fields were filled.
					while (currentLocation == null
							|| !currentLocation.isOver) {
						Thread.sleep(200); // 每隔200毫秒 检查定位是否完毕
						i++;
						if (i > 150) {
							break; // 超过30秒退出，表示定位出问题了
						}
					}

					// The wake lock is released after the network call in upPosition.
					upPosition(); // 开始签到服务，静默签到
					releaseWakeLock();
					// 关闭服务
					TimerService.this.stopSelf();

				} catch (Exception e) {
					releaseWakeLock();
					sb.append("TimerTask异常----").append("\r\n");
					TimerService.this.stopSelf();
				}

			}
		};
		// The 5000 ms delay gives the providers a head start, and running on the Timer's own
		// thread keeps the polling and the network call in upPosition off the main thread.
		timer.schedule(task, 5000);
		return super.onStartCommand(intent, flags, startId);
	}

	OPCAplication opcAplication;

	/**
	 * Reads currentLocation, so it must run after initLocation has created it; it picks which
	 * provider's coordinates to report and derives speed and stay time against the point saved by
	 * the previous run.
	 */
	public void upPosition() {
		sb.append("开始上报位置").append("\r\n");
		SignService signService = new SignService(opcAplication);
		SignData signData = new SignData();
		signData.setTime(AllDate.get24DateTime());

		String privinceBD = currentLocation.getBdProvince();
		String cityBD = currentLocation.getBdCity();
		String countryBD = currentLocation.getBdCountry();
		double lat = currentLocation.getBdLat();
		double lon = currentLocation.getBdLon();
		double latGD = currentLocation.getGdLat();
		double lonGD = currentLocation.getGdLon();
		String addressGD = currentLocation.getGdAddress();
		String addressBD = currentLocation.getBdAddress();
		
		signData.setGaodeLAT(latGD + "");
		signData.setGaodeLON(lonGD + "");
		// Gaps are measured in degrees between Baidu bd09ll coordinates and AMap coordinates.
		double gapLat = Math.abs(lat - latGD);
		double gapLon = Math.abs(lon - lonGD);
		signData.setCity(cityBD);
		signData.setCounty(countryBD);
		signData.setLatitude(lat + "");
		signData.setLongitude(lon + "");
		signData.setProvince(privinceBD);
		// The AMap address is used by default, except when only Baidu is valid.
		signData.setAddress(addressGD);
		signData.setInOut(isCan ? "1" : "0");
		
		// A latitude of 15 or less counts as a failed fix, as in both callbacks. When both fixes
		// are valid, a gap between 0.05 and 1 on either axis gives "0", even if the other axis is
		// 1 or more (gapLat 1.2 and gapLon 0.3 still gives "0"). Otherwise a gap of 1 or more
		// switches every field to AMap with "-1", and both gaps at 0.05 or less give "1".
		if (lat > 15 && latGD > 15) {
			if ((gapLat < 1 && gapLat > 0.05 || gapLon < 1 && gapLon > 0.05)) {
				signData.setIsEqual("0");
			} else {
				if (gapLat >= 1 || gapLon >= 1) {
					signData.setProvince(currentLocation.getGdProvince());
					signData.setCity(currentLocation.getGdCity());
					signData.setCounty(currentLocation.getGdCountry());
					signData.setLatitude(latGD + "");
					signData.setLongitude(lonGD + "");
					signData.setAddress(addressGD);
					signData.setIsEqual("-1");
				} else {
					signData.setIsEqual("1");
				}
			}
		} else if (lat > 15 && latGD <= 15) {
			signData.setAddress(addressBD);
			signData.setIsEqual("-2");
		} else if (lat <= 15 && latGD > 15) {

			signData.setProvince(currentLocation.getGdProvince());
			signData.setCity(currentLocation.getGdCity());
			signData.setCounty(currentLocation.getGdCountry());
			signData.setLatitude(latGD + "");
			signData.setLongitude(lonGD + "");
			signData.setAddress(addressGD);
			signData.setIsEqual("2");
		} else {
			signData.setIsEqual("-3");
		}
		
		String latOld = pre.getString("LatitudeStrOld", null);
		String lonOld = pre.getString("LongitudeStrOld", null);
		
		// With no saved time, the current time is used, so the elapsed time on a first run is
		// whatever cutDateTimeToMinute gives for two equal times.
		String lastTime = pre.getString("LastLocationTime",
				signData.getTime());
		int lastStatu = pre.getInt("LastPositionStatus", 0);
		float stayTimer = pre.getFloat("StayTimeFloat", 0);
		
		float timer = AllDate.cutDateTimeToMinute(lastTime, signData.getTime());
		// Compares the final chosen coordinates, not the raw Baidu ones, with the last saved valid
		// point; GetShortDistance gives 0 if any coordinate is below 1.
		double distance = GetShortDistance(Parsent.toDouble(lonOld),
				Parsent.toDouble(latOld), Parsent.toDouble(signData.getLongitude()),
				Parsent.toDouble(signData.getLatitude()));

		// gpsSpeed is non-zero only after a Baidu GPS fix; otherwise the speed is distance over
		// elapsed time, for example 300 m over 5 gives "60.0", and a zero interval gives "0"
		// rather than dividing by zero.
		if (gpsSpeed == 0) {
			signData.setV((timer==0)?"0":(distance/timer)+""); // 米/分钟为单位
		} else {
			signData.setV(gpsSpeed + ""); // 米/分钟为单位
		}
		
		// Within 400 m, stay time grows when the last status was stationary (10 + 5 gives 15) and
		// restarts at this interval after movement; a larger jump resets it to 0.
		if (distance < 400) { // 上次距离与这次距离之间小于400米才是有效的
			if (lastStatu == 0) {
				stayTimer += timer;
			} else {
				stayTimer = timer;
			}
		} else {
			stayTimer = 0;
		}

		int statu;
		// Status is 1 (moving) when the speed string parses to a positive integer, and 0
		// otherwise.
		if (Parsent.intStrToInteger(signData.getV()) > 0) {
			signData.setStatus("1");
			statu = 1;
		} else {
			signData.setStatus("0");
			statu = 0;
		}

		// The reference point, status, time and stay are saved only when the reported latitude is
		// a valid fix, so a failed fix never replaces the previous point.
		if (Parsent.toFloat(signData.getLatitude()) > 15) {
			pre.edit().putString("LatitudeStrOld", signData.getLatitude())
					.commit();
			pre.edit().putString("LongitudeStrOld", signData.getLongitude())
					.commit();

			pre.edit().putInt("LastPositionStatus", statu).commit();
			pre.edit().putString("LastLocationTime", signData.getTime())
					.commit();
			pre.edit().putFloat("StayTimeFloat", stayTimer).commit();
		}

		// The "#.0" pattern keeps one decimal and drops a leading zero: 15 gives "15.0" and 0
		// gives ".0".
		DecimalFormat df = new DecimalFormat("#.0");
		signData.setStay(df.format(stayTimer));

		signData.setModel(currentLocation.getLocationType());
		signData.setSignType("2"); // 定时上报位置
		signData.setBaiduAddr(addressBD + "--" + lat + "--" + lon);
		signData.setGaodeAddr(addressGD + "--" + latGD + "--" + lonGD);

		signData.setSimModel(DisplayUtil.getSimCardInfo(opcAplication));
		signData.setMobileModel(DisplayUtil.getMobileModel(opcAplication)
				+ DisplayUtil.getIMei(opcAplication));
		
		// When online, the record is stored locally only if sign reports failure; when offline it
		// is always stored. In both cases it gets a new UUID and the employee id.
		if (DisplayUtil.isConnect(this)) {
			boolean isSuccess = signService.sign(signData);
			if (!isSuccess) {
				LocationDao ld = new LocationDao(opcAplication);
				signData.setId(UUID.randomUUID().toString());
				signData.setEmployId(Header.getInstance(opcAplication).getEmployeeId());
				ld.insertLocation(signData);
			}

		} else {
			LocationDao ld = new LocationDao(opcAplication);
			signData.setEmployId(Header.getInstance(opcAplication).getEmployeeId());
			signData.setId(UUID.randomUUID().toString());
			ld.insertLocation(signData);
		}
		sb.append("实际上报时间")
				.append(AllDate.get24DateTime() + "" + "\r\n");
		sb.append("实际上报数据:").append(signData.getAddress() + "").append(lat)
				.append("--" + lon + "\r\n");
	}

	/**
	 * Shared between the Baidu and AMap callbacks and the Timer thread, and also published on the
	 * application object by initLocation.
	 */
	CurrentLocation currentLocation;
	StringBuffer sb;
	// 定位注册开始
	private LocationClient mLocationClient; // 百度
	/**
	 * Left at 0 unless a Baidu GPS fix sets it.
	 */
	float gpsSpeed;
	boolean isCan; // 签到签退
	private LocationManagerProxy mAMapLocManager = null; // 高德
	/**
	 * Set by the Baidu callback on every path, including a null location.
	 */
	boolean bdIsOver; // 百度是否采集完毕
	/**
	 * Set by the AMap callback, including when it throws.
	 */
	boolean gdIsOver; // 高德是否采集完毕

	/**
	 * Resets the log buffer and the shared CurrentLocation, then starts Baidu in high-accuracy
	 * mode with bd09ll coordinates and addresses; nothing here blocks, and results arrive only
	 * through the listener.
	 */
	private void initLocation() {

		opcAplication = (OPCAplication) getApplication();
		sb = new StringBuffer();
		sb.append("当前时间:" + AllDate.get24DateTime()).append("\r\n");
		currentLocation = new CurrentLocation();
		opcAplication.currentLocation = currentLocation;
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll"); // 返回百度经纬度坐标
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		sb.append("百度开始请求定位").append("\r\n");
		// AMap is requested only from inside this callback. If Baidu never calls back, isOver
		// stays false and the task waits the full 30 s.
		mLocationClient.registerLocationListener(new BDLocationListener() {

			// Each call creates an AMap proxy and requests updates from it. The GPS provider is
			// used unless Baidu reported a network fix, in which case the AMap network provider is
			// used. Baidu's coordinates are stored even when they are flagged as invalid.
			@Override
			public void onReceiveLocation(BDLocation location) {

				// 百度回调开始
				sb.append("百度回调开始").append("\r\n");
				// 定位服务位置管理哦
				mAMapLocManager = LocationManagerProxy
						.getInstance(TimerService.this);

				mAMapLocManager.setGpsEnable(true);

				Log.i("Timer", "onReceiveLocation----");
				if (location == null) {
					sb.append("百度回调location为空,确实失败了").append("\r\n");
					sb.append("百度虽然失败了,但是要继续启用高德").append("\r\n");
					mAMapLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,
							TimerService.this);
					currentLocation.setBdIsSuccess(false);
					bdIsOver = true;
				} else {
					if (location.getLatitude() < 15
							|| location.getLongitude() < 15) { // 定位失败
						currentLocation.setBdIsSuccess(false);
						sb.append("百度回调location数据异常").append("\r\n");
					} else {
						currentLocation.setBdIsSuccess(true);
					}

					currentLocation.setBdLat(location.getLatitude());
					currentLocation.setBdLon(location.getLongitude());
					currentLocation.setBdAddress(location.getAddrStr());
					currentLocation.setBdProvince(location.getProvince());
					currentLocation.setBdCity(location.getCity());
					currentLocation.setBdCountry(location.getDistrict());
					
					bdIsOver = true;
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						currentLocation.setLocationType("GPS");
						// Scales Baidu's speed by 16.7 for the per-minute speed field; a speed of
						// 2 becomes 33.4.
						gpsSpeed = location.getSpeed() * 16.7f;
						sb.append("百度回调location返回的是GPS模式").append("\r\n");
						mAMapLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,
								TimerService.this);
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						Log.i("Timer", "TypeNetWorkLocation");
						sb.append("百度回调location返回的是NetWork模式")
								.append("\r\n");
						currentLocation.setLocationType("网络基站");
						mAMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 2000, 10,
								TimerService.this);
					} else {
						mAMapLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10,
								TimerService.this);
					}

					currentLocation.setBdRadius(location.getRadius());

					Log.i("Timer",
							"百度地址" + currentLocation.getBdAddress());

					sb.append("百度回调结果为")
							.append(currentLocation.getBdAddress())
							.append(currentLocation.getBdLat() + "---")
							.append(currentLocation.getBdLon()).append("精度为")
							.append(currentLocation.getBdRadius())
							.append("\r\n");

					sb.append("开始启用高德定位").append("\r\n");
				}
			}
		});

	}

	/**
	 * Stops Baidu and AMap updates and writes the log to the SD card, even after an exception.
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void onDestroy() {
		try {
			Log.i("Timer", "结束了");
			sb.append("定位服务销毁了").append("\r\n");
			// The null checks cover a stop that happens before initLocation or the Baidu callback
			// created these clients.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}

			// 调试用 定位使用

			DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "",
					this);

		} catch (Exception e) {
			DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "",
					this);
		}
		super.onDestroy();
	}

	/**
	 * Stores the AMap fix, marks AMap done, and sets isOver only when Baidu has also finished; it
	 * then removes the updates, so one AMap callback is used per request.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		try {
			Log.i("Timer", "onLocationChanged");
			sb.append("高德开始回调").append("\r\n");
			gdIsOver = true;

			if (amapLocation != null) {
				currentLocation.setGdRadius(amapLocation.getAccuracy());
				if (amapLocation.getLatitude() < 15
						|| amapLocation.getLongitude() < 15) { // 定位失败
					currentLocation.setGdIsSuccess(false);
				} else {
					currentLocation.setGdIsSuccess(true);
				}

				currentLocation.setGdLat(amapLocation.getLatitude());
				currentLocation.setGdLon(amapLocation.getLongitude());

				Bundle locBundle = amapLocation.getExtras();
				if (locBundle != null) {
					// 解析定位结果
					String gdaddress = locBundle.getString("desc");
					Log.i("RequestCurrentLocation", "高德地址" + gdaddress);
					currentLocation.setGdAddress(gdaddress);
				} else {
					// Without extras there is no address, so the fix is marked failed even though
					// its coordinates are kept.
					currentLocation.setGdIsSuccess(false); // 警告，这个异常了
				}

				sb.append("高德回调结果为").append(currentLocation.getGdAddress())
						.append(currentLocation.getGdLat() + "---")
						.append(currentLocation.getGdLon()).append("精度为")
						.append(currentLocation.getGdRadius())
						.append("\r\n");

			} else {
				Log.i("Timer", "失败----");
				sb.append("高德回调返回数据异常").append("\r\n");
				currentLocation.setGdIsSuccess(false);
			}

			if (gdIsOver && bdIsOver) {
				currentLocation.isOver = true; // 都已经完成
			}
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
		} catch (Exception e) {
			// Even on an exception AMap is marked done, so the poll can end early once Baidu has
			// finished.
			gdIsOver = true;
			sb.append("高德回调返回异常").append("\r\n");
			if (gdIsOver && bdIsOver) {
				currentLocation.isOver = true; // 都已经完成
			}
		}
	}

	/**
	 * Fixes come only through the AMapLocation overload; this and the other provider callbacks are
	 * left empty.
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

	/**
	 * Creates and acquires a lock only when none is held; the dim-screen flag together with
	 * ACQUIRE_CAUSES_WAKEUP also turns the screen on.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"PostLocationService");
				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		}
	}

	/**
	 * Setting the field back to null lets a later acquireWakeLock create a fresh lock; a failed
	 * release is logged and the service stops.
	 */
	private void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		} catch (Exception e) {
			sb.append("释放点亮屏幕锁错误信息----" + e.getMessage());
			this.stopSelf();
		}
	}

	// 计算两个经纬度之间的距离
	public double GetShortDistance(double lon1, double lat1, double lon2,
			double lat2) {
		// A coordinate below 1 is treated as unset, as with a missing previous point, and gives a
		// distance of 0 instead of a huge span.
		if (lon1 < 1 || lat1 < 1 || lon2 < 1 || lat2 < 1) {
			return 0;
		}
		double DEF_PI = 3.14159265359; // PI
		double DEF_2PI = 6.28318530712; // 2*PI
		double DEF_PI180 = 0.01745329252; // PI/180.0
		double DEF_R = 6370693.5; // radius of earth
		double ew1, ns1, ew2, ns2;
		double dx, dy, dew;
		double distance;
		// 角度转换为弧度
		ew1 = lon1 * DEF_PI180; // 经度
		ns1 = lat1 * DEF_PI180; // 维度
		ew2 = lon2 * DEF_PI180;
		ns2 = lat2 * DEF_PI180;
		// 经度差
		dew = ew1 - ew2;
		// 若跨东经和西经180 度，进行调整
		if (dew > DEF_PI)
			dew = DEF_2PI - dew;
		else if (dew < -DEF_PI)
			dew = DEF_2PI + dew;
		// Flat approximation: the east-west span is scaled by the cosine of the first latitude and
		// added to the north-south span by Pythagoras. For example, a 0.001° latitude change gives
		// 6370693.5 × 0.001 × 0.01745329252 ≈ 111.2 m.
		dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度
		dy = DEF_R * (ns1 - ns2); // 南北方向长度
		// 勾股定理求斜边长
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}
}
