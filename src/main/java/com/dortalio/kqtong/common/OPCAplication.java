/*
 * Holds app-wide state that activities share through the Application instance, and drives a
 * two-stage location lookup. onCreate sets up the Baidu map engine, the web-service base URL, the
 * JPush notification style, crash reporting and the Baidu location client. Each Baidu fix writes
 * coordinate and address fields, then starts an AMap request over GPS or network depending on
 * where the Baidu fix came from. The AMap result replaces address with its own description, or
 * with null when the result is null, sets gdIsReceiveLocation and releases the AMap manager. A
 * running text log in sb records each stage and is written to storage if the AMap callback throws.
 */
package com.dortalio.kqtong.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.callback.BitmapAjaxCallback;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.dortalio.dto.CurrentLocation;
import com.dortalio.entity.Header;
import com.dortalio.entity.Menu;
import com.dortalio.entity.Point;
import com.dortalio.kqtong.R;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.Step;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.GetWebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPCAplication extends Application implements AMapLocationListener {

    public Header header;

    public String pictureNume;

    public ArrayList<Image> unFinnishedPictureList;

    public String isSignInPhoto = "0";
    public String isSignOutPhoto = "0";

    public List<Menu> menus;
    
    private boolean isDownload;
    
    public CurrentLocation currentLocation;
    
    /**
     * Nothing in this class adds or removes entries; the list is filled and read by other code.
     */
    public List<Activity> activityList=new ArrayList<Activity>();

    /**
     * @Fields timeLength : 录音时长
     */
   public int timeLength = 0;
    
    public String visitEntry="DistributeListActivity";//任务详细页的进入入口；
    
    /**
	 * @Fields currentStepNum : 当前步骤号
	 */
	public int currentStepNum = 0;

	/**
	 * @Fields currentPointSteps : 当前点的步骤列表
	 */
	public List<Step> currentPointSteps = new ArrayList<Step>();

	/**
	 * @Fields mapStep : 步骤表
	 */
	public Map<String, List<Step>> mapStep = new HashMap<String, List<Step>>();

	/**
	 * @Fields searchText : 查询
	 */
	public String searchText = "";

	public GeofenceClient mGeofenceClient;
	
	public Point point;

	public String currentPointId;

	public ArrayList<Point> currentPointList;

	public String productType;

	public int currentPointIndex = 1;

	public int pageIndex = 1;

	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public boolean m_bKeyRight = true;
	/**
	 * Built at field initialisation so it already exists when onCreate registers it with the
	 * location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * These flags are only ever set to true in this class; the Baidu callback sets the first and
	 * third, and the AMap callback sets gdIsReceiveLocation.
	 */
	public boolean bdIsReceiveLocation = false;
	public boolean gdIsReceiveLocation = false;
	public boolean bdIsReceiveLocationForDS = false;

	public boolean IsAddressServiceOver = false;
	
	/**
	 * True when the last non-null Baidu fix had location type 61, which the callback treats as
	 * GPS-sourced.
	 */
	public boolean bdIsByGps = false;
	public BMapManager mBMapManager = null;

	// 定位相关
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	private LocationManagerProxy mAMapLocManager = null;
	public double gdLat;// 高德获取的纬度
	public double gdLon;// 高德获取的经度
	public String desc;// 高德获取的中文地址
	public String address;
	public String bdAddress; //百度获取的地址

	public String latitudeStr;
	public String longitudeStr;
	public String province;
	public String city;
	public String district;

	public int latitude;
	public int longitude;
	public float gpsSpeed;

	/**
	 * Diagnostic log shared by both callbacks; the Baidu callback creates it, and the AMap
	 * callback can only run after that because the AMap manager is obtained there.
	 */
	public StringBuffer sb;

	public OPCAplication() {
	}

	public LocationClient mLocationClient = null;

	@Override
	public void onCreate() {
		// Runs before super.onCreate; initEngineManager only builds a manager when none exists, so
		// a repeated call keeps the current one.
		initEngineManager(this);
		// Set here so the static base URL is in place before any activity starts.
		GetWebService.url = getString(R.string.url);

		// 设置Jpush开启新的样式notification
		JPushInterface.init(this);
		// The builder is registered under id 2, so notifications sent with builder id 2 use this
		// layout with its icon, title and text views.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this, R.layout.notification_sign,
				R.id.notify_sign_icon, R.id.notify_title, R.id.notify_info);
		builder.statusBarDrawable = R.drawable.notify_icon;
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		JPushInterface.setPushNotificationBuilder(2, builder);

		//记录程序的异常信息
		CrashHandler crashHandler = CrashHandler.getInstance();  
		// 初始化崩溃报告配置  
		crashHandler.init(getApplicationContext());

        // 百度定位
        mLocationClient = new LocationClient(this);
        // The listener is registered and the options applied, but the client is not started in
        // this method.
        mLocationClient.registerLocationListener(myListener);
        setLocationOption();
		
        mGeofenceClient = new GeofenceClient(this);
		
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		// Drops the image loader's bitmap cache to free memory.
		BitmapAjaxCallback.clearCache();
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
			mBMapManager.init(new MyGeneralListener());
		}
	}

	/**
	 * Both callbacks ignore their error codes, so permission or network failures of the map engine
	 * are not reported.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
		}

		@Override
		public void onGetNetworkState(int iError) {
		}
	}

	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		 
		// Needed for getProvince, getCity, getDistrict and getAddrStr in the callback to return
		// values.
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		
		mLocationClient.setLocOption(option);
	}

	/**
	 * 定位SDK监听函数 定义百度定位类
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@SuppressLint("SdCardPath")
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Set before the null check, so the flags become true even when the fix failed.
			bdIsReceiveLocation = true;
			bdIsReceiveLocationForDS = true;
			Log.i("Test", "百度回调执行中");
			if (sb == null) {
				sb = new StringBuffer();
			}
			sb.append("\r\n").append("获取百度位置信息回调成功,并启动高德位置服务");
			// A new AMap manager is fetched on every Baidu callback. destoryGDLoaction releases it
			// after the first AMap result, or at once when the Baidu fix is null.
			mAMapLocManager = LocationManagerProxy.getInstance(OPCAplication.this);
			mAMapLocManager.setGpsEnable(true);

			Log.i("Test", "开启高德回调");
			// A null fix clears the coordinate and address fields so values from an earlier fix
			// are not reused, and AMap is released without ever being asked for a location.
			if (location == null) {
				Log.i("Test", "百度回调返回信息为null");
				sb.append("百度地址获取失败");
				latitude = 0;
				longitude = 0;
                latitudeStr = null;
                longitudeStr = null;
                province = null;
                city = null;
                district = null;
                bdAddress = null;
                address = null;
				destoryGDLoaction();
			} else {
				// Degrees are scaled by 1E6 and truncated to int, e.g. a latitude of 31.5 becomes
				// 31500000.
				latitude = (int) (location.getLatitude() * 1E6);
				longitude = (int) (location.getLongitude() * 1E6);
                latitudeStr = String.valueOf(location.getLatitude());
                longitudeStr = String.valueOf(location.getLongitude());
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                bdAddress = location.getAddrStr();
                address = bdAddress;
                Log.i("Test", "百度地址为---" + address);
                sb.append("\r\n").append("百度地址信息是:")
                        .append("地址---" + bdAddress)
                        .append("lat---").append(latitudeStr)
                        .append("lon---").append(longitudeStr);
				// GPS fixes ask AMap for GPS updates and record a scaled speed; other fixes ask
				// for network updates and store -100 as a no-speed marker. Both requests use 3000
				// ms and 5 m as minimum interval and distance, though the first AMap result ends
				// the request.
				if (location.getLocType() == 61) {// 定位结果来自GPS
					gpsSpeed = location.getSpeed() * 16.7f;
					bdIsByGps=true;
					
					mAMapLocManager.requestLocationUpdates("gps", 3000, 5, OPCAplication.this);
				} else {// 定位结果不是来自GPS
					bdIsByGps=false;
                    gpsSpeed = -100f;
					mAMapLocManager.requestLocationUpdates("lbs", 3000, 5, OPCAplication.this);
				}
				Log.i("Test", "百度回调结束");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.getTime());
				sb.append("\nerror code : ");
				sb.append(poiLocation.getLocType());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.getLongitude());
				sb.append("\nradius : ");
				sb.append(poiLocation.getRadius());
				if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(poiLocation.getAddrStr());
				}
			}
		}
	}

	/**
	 * These plain Android location callbacks do nothing; only the AMapLocation overload below does
	 * any work.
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

	@SuppressLint("SdCardPath")
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Any exception appends its message to sb, writes the whole log to a file under the waiqin
		// folder on external storage and then releases AMap.
		try {
			Log.i("Test", "高德回调执行中");
			sb.append("\r\n").append(AllDate.get24DateTime() + "高德信息回调成功");
				// A null result clears the AMap fields and also address, dropping the Baidu
				// address set earlier.
				if (location != null) {
                    Log.i("Test", "高德回调返回地址信息");
					// 获得定位相关的详细信息
					gdLat = location.getLatitude();// 纬度
					gdLon = location.getLongitude();// 经度
					Bundle locBundle = location.getExtras();// 获得额外的定位信息
					// address switches to the AMap description only when extras exist; otherwise
					// the Baidu address stays.
					if (locBundle != null) {
						desc = locBundle.getString("desc");
                        address = desc;
						Log.i("Test", "desc--" + desc);

						sb.append("高德地址---" + desc)
								.append("geoLat---" + gdLat)
								.append("geoLng---" + gdLon);
					} else {
						Log.i("Test","高德回调返回locBundle为null");
					}
				} else {
					Log.i("Test","高德回调返回为null");
					sb.append("高德地址获取失败");
                    gdLat = 0.0;
                    gdLon = 0.0;
                    desc = null;
                    address = null;
				}
			// Reached for both null and non-null results, so each AMap callback that does not
			// throw ends the AMap session here.
			gdIsReceiveLocation = true;
			destoryGDLoaction();
		} catch (Exception exGD) {
			sb.append("高德回调错误信息----" + exGD.getMessage());
			DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(),"",OPCAplication.this);
			destoryGDLoaction();
		}
	}


	/**
	 * Removes this listener and destroys the manager, swallowing any error; nulling the field lets
	 * the next Baidu callback obtain a fresh manager.
	 */
	void destoryGDLoaction()
	{
		try {
			sb.append("\r\n").append("销毁高德位置服务");
			if (mAMapLocManager != null) {
				mAMapLocManager.removeUpdates(this);
				mAMapLocManager.destory();
			}
			mAMapLocManager = null;
		} catch (Exception exDes) {
		}
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

}
