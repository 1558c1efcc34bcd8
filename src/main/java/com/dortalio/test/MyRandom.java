/*
 * Holds Android test helpers on AndroidTestCase, which supplies getContext for the DAO, content
 * provider, package manager and system services used here. Under JUnit 3 naming only test and
 * testMenu run as tests. The helpers downsample an image toward 100 pixels, save a sample route,
 * measure flat-earth distance, update a provider row, look up the package and build a device-id
 * JSON; they share no state.
 */
package com.dortalio.test;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.test.AndroidTestCase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dortalio.dao.LineScheduleDao;
import com.dortalio.pojo.LinePoint;
import com.dortalio.pojo.LineSchedule;
import com.dortalio.util.Parsent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyRandom extends AndroidTestCase {
	public void test() throws Exception {
		byte[] xx= Base64.decode("", Base64.DEFAULT);
		Log.i("Test", xx.toString());
	} 
	
	public Bitmap resizeBitMapImage1(String filePath) {
		 Bitmap bitmap=null;
		try {
			int willImageWidth=100;
			int willImageHeight=100;
			//设置bitmap参数
			BitmapFactory.Options options = new BitmapFactory.Options();  
			// The first pass reads only outWidth and outHeight; decodeFile returns null here and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(filePath, options);
			// Stays 0 unless the size test below passes; the side used is whichever is farther
			// from 100, so 400 wide by 300 high compares 300 with 200 and picks width.
			double scale = 0;
			//目标宽高和设定宽高的插值决定图片是按高缩放还是宽缩放
			Boolean scaleByHeight=Math.abs(options.outHeight - willImageHeight) >= Math.abs(options.outWidth - willImageWidth);

			// Scale becomes 2 to the floor of log2(side/100) with integer division: side 400 gives
			// 4, side 250 gives 2, and side 90 gives 0, whose log is negative infinity, so scale
			// ends at 0. Images whose pixel count times two is under 1638 keep 0.
			if(options.outHeight*options.outWidth*2>=1638){
				//向下取2的n次方
				scale=Math.pow( 2, Math.floor(Math.log(scaleByHeight?options.outHeight/willImageHeight:options.outWidth/willImageWidth)/Math.log(2)));
			}

			Log.i("Test", "size:::"+scale+"");
	         while (true) {  
	             try {  
	                 options.inJustDecodeBounds = false;  
	                 options.inTempStorage = new byte[128];  
	                 // The cast truncates scale; BitmapFactory treats a sample size of 0 or 1 as
	                 // full size.
	                 options.inSampleSize = (int) scale;  
	  
	                 bitmap = BitmapFactory.decodeFile(filePath, options);
	                 Log.i("Test", bitmap + "--bitMapImage");  
	                 break;  
	             } catch (Exception ex) {  
	            	 try {
	            		 Log.i("Test", "while---ex" + ex.getMessage());
		                 scale *= 2;  
					} catch (Exception e) {
					}
	                 
	             }  
	         }  
	  
	         if (bitmap == null)  {
	        	 Log.i("Test", "if(bitMapImage==null)_000");  
	             return null;  
	         }
	         if (bitmap == null)  {
	        	 Log.i("Test", "if(bitMapImage==null)_0001");  
	            
	         }
	         return bitmap;  
	         
		} catch (Exception e) {
		}
        
		return bitmap;
	}
	
	public void testMenu(){
		LineScheduleDao dao = new   LineScheduleDao(getContext());
		LineSchedule s = new  LineSchedule();
		List<LinePoint> list= new ArrayList<LinePoint>();
		s.setId("eee");
		s.setName("线路111");
		s.setVer(-1);
		s.setVisitSeq("周一");
		s.setVisitType("固定");
		
		LinePoint p = new LinePoint();
		p.setId("p1");
		p.setSeqNum("1");
		p.setLineId(s.getId());
		LinePoint p2= new  LinePoint();
		p2.setId("p2");
		p2.setSeqNum("2");
		p2.setLineId(s.getId());
		s.setLinePointList(list);
		list.add(p); list.add(p2);
		
		dao.saveOrUpdate(s, "1111");
	}
	public double getShortDistance(String gpsLongitude, String gpsLatitude, String longitude, String latitude){
		double distance;
		try {
			double lon1,lat1,lon2,lat2;
			// Any exception from parsing falls to the catch below and yields 0.0, the same result
			// as two identical points.
			lon1 = Parsent.toDouble(gpsLongitude) ;
			lat1 = Parsent.toDouble(gpsLatitude) ;
			lon2 = Parsent.toDouble(longitude) ;
			lat2 = Parsent.toDouble(latitude) ;


			double dx,dy,dew;
			double distant2;
			double DEF_PI=3.14159265359; // PI
			double DEF_2PI= 6.28318530712; // 2*PI
			double DEF_PI180=0.01745329252; // PI/180.0
			double DEF_R =6370693.5; // radius of earth
			double ns1,ns2,ew1,ew2;
			// 角度换为弧度
			ew1 = lon1 * DEF_PI180;
			ns1 = lat1 * DEF_PI180;
			ew2 = lon2 * DEF_PI180;
			ns2 = lat2 * DEF_PI180;
			// 经度差
			dew = ew1 - ew2;
			// 若跨东经和西经180 度，进行调整
			if (dew > DEF_PI)
				dew = DEF_2PI - dew;
			else if (dew < -DEF_PI)
				dew = DEF_2PI + dew;
			// The gap dew was folded across the 180th meridian above: longitudes 179 and -179 give
			// 6.248 rad, folded to 0.035 rad (2 degrees); its sign may flip, which is harmless
			// since dx is squared. Spans are planar, and east-west uses only the first latitude's
			// cosine.
			dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
			dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
			// 勾股定理求斜边长
			distant2 = (dx * dx + dy * dy) ;
			// With the radius in meters, points one degree of latitude apart at equal longitude
			// give about 111190 before rounding to two decimals.
			BigDecimal bg = new BigDecimal(Math.sqrt(distant2));
			//返回一个保留两位小数的 double
			distance = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			distance=0.0;
		}
		return distance;
	}
	
	public void getPointList() {
		ContentResolver resolver = getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("status", "5");
		// Sets status to 5 on visitstep rows matching both fixed ids; the ? placeholders take the
		// array values in order, uuid then visitdailyid, and the updated-row count is discarded.
		resolver.update(Uri.parse("content://com.dortalio.qxt/visitstep"), values,
				"uuid=? and visitdailyid=?", new String[] {
						"14053f91-fd95-4c42-b03c-f31ca3ee46c9",
						"1e682325-3207-4a9b-8124-e972f4fd09c8" });
	}
	
	public void totalLL() {
		try {
			PackageManager pm = getContext().getPackageManager();
			// Flag 0 requests no extra package details, so only basic package info is fetched.
			PackageInfo info = pm.getPackageInfo(getContext().getPackageName(), 0);
			Log.i("Test", getContext().getPackageName());
			Log.i("Test", info.packageName);
		} catch (Exception e) {
			Log.i("test", "!!" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void initStepTest() {
		int a = Intent.FLAG_ACTIVITY_NEW_TASK;
		Log.i("Test", a + "----");
	}

	public String getDeviceInfo( ) {
		String loc = null;
		try {
			JSONObject json = new JSONObject();
			// Any exception here, such as a missing permission, skips the JSON and leaves loc
			// null.
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Falls back from the telephony id to the Wi-Fi MAC, then to ANDROID_ID, each step
			// only when the previous value is null or empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(
						getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			Log.i("Test", json.toString());
			loc = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}
}
