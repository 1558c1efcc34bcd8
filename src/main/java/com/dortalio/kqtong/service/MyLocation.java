package com.dortalio.kqtong.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a coordinate pair and an address detail. A coordinate of 0 stands for a missing value.
 */
public class MyLocation {
	double longitude = 0;
	double latitude = 0;
	String path = "";

	public MyLocation() {
		super();
	}

	public MyLocation(JSONObject json) throws JSONException {
		super();
		JSONObject job = json.getJSONObject("content");
		JSONObject jb = job.getJSONObject("point");
		String x = jb.getString("x");
		// An empty, null or literal "null" x gives 0 instead of reaching parseDouble. Any other
		// text that is not a number throws NumberFormatException.
		if (!"".equals(x) && x != null && !"null".equals(x)) {
			this.longitude = Double.parseDouble(x);
		} else
			this.longitude = 0;

		String y = jb.getString("y");
		if (!"".equals(y) && y != null && !"null".equals(y)) {
			this.latitude = Double.parseDouble(y);
		} else
			this.latitude = 0;
		// A missing content, point, x, y, addr or detail key throws JSONException.
		this.path = job.getJSONObject("addr").getString("detail");
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		// Double.MIN_VALUE is the smallest positive double, not the most negative. Exactly that
		// value is stored as 0.
		if (longitude == Double.MIN_VALUE)
			this.longitude = 0;
		else
			this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		if (latitude == Double.MIN_VALUE)
			this.latitude = 0;
		else
			this.latitude = latitude;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
