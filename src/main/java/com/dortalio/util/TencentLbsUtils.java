/*
 * Reverse-geocodes a latitude and longitude through a map web service, using a blocking HTTP GET
 * on the Apache client. It returns the JSON result's "address" field only when the HTTP status is
 * 200 and the JSON "status" is 0. A non-200 reply, a non-zero status or any exception returns the
 * default failure message.
 */
package com.dortalio.util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TencentLbsUtils {

	/**
	 * 
	 * 通过腾讯地图，根据经纬度反向解析到位置
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @return
	 */
	public static String getAddressByXY(double lat, double lng) {
		String address = "定位失败，请重试";

		// Latitude comes before longitude in the location parameter. get_poi=1 also asks for
		// nearby points of interest.
		String urlV1 = "http://apis.map.qq.com/ws/geocoder/v1/?location="
				+ lat
				+ ","
				+ lng
				+ "&get_poi=1&key=YOUR_TENCENT_MAP_KEY";
		HttpClient hcV1 = new DefaultHttpClient();
		try {
			HttpGet hgV1 = new HttpGet(urlV1);

			HttpResponse response = hcV1.execute(hgV1);

			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String responseStr = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				JSONObject joResponse = (JSONObject) new JSONTokener(
						responseStr).nextValue();
				int v1Status = joResponse.getInt("status");
				// Only status 0 counts as success. Any other value keeps the failure message.
				if (v1Status == 0) {// 请求成功，解析数据
					JSONObject joResult = joResponse.getJSONObject("result");
					address = joResult.getString("address");

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the client's connections after success or an
			// exception.
			hcV1.getConnectionManager().shutdown();
		}

		return address;
	}

}
