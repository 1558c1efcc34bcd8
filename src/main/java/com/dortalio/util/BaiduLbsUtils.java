package com.dortalio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 坐标换算
 */
public class BaiduLbsUtils {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 国测局(GCJ-02)坐标换算为百度(BD-09)坐标。返回的 "x" 为纬度，"y" 为经度。
	 */
	public static Map<String, Double> getBaiduXYByGcj02(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		Map<String, Double> map = new HashMap<String, Double>();
		map.put("x", z * Math.sin(theta) + 0.006);
		map.put("y", z * Math.cos(theta) + 0.0065);
		return map;
	}
}
