package com.dortalio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 屏幕换算、设备信息、网络状态和日志文件
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 是否有可用的网络连接 */
	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** 应用的版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 手机型号 */
	public static String getMobileModel(Context context) {
		return Build.MODEL;
	}

	/** 设备号，取不到时为空串 */
	public static String getIMei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/** SIM 卡序列号，取不到时为空串 */
	public static String getSimCardInfo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getSimSerialNumber();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 两个经纬度之间的距离(米)，按平面近似：东西向按第一个点的纬度缩短。
	 */
	public static double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6370693.5;
		double rad = Math.PI / 180.0;
		double dLon = (lon1 - lon2) * rad;
		if (dLon > Math.PI)
			dLon = 2 * Math.PI - dLon;
		else if (dLon < -Math.PI)
			dLon = 2 * Math.PI + dLon;
		double dx = r * Math.cos(lat1 * rad) * dLon;
		double dy = r * (lat1 - lat2) * rad;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 把一段日志追加到 dir 下当天的文件 name+日期.txt。"/sdcard/" 开头的目录落到外部存储。失败时不做任何事。
	 */
	public static void saveSdcard(String dir, String content, String name, Context context) {
		try {
			String path = dir;
			if (path.startsWith("/sdcard/")) {
				path = Environment.getExternalStorageDirectory().getPath() + path.substring(7);
			}
			File folder = new File(path);
			if (!folder.exists() && !folder.mkdirs())
				return;
			String fileName = (name == null ? "" : name)
					+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
			FileOutputStream out = new FileOutputStream(new File(folder, fileName), true);
			try {
				out.write((content == null ? "" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
