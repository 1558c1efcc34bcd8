// Stand-in for the Baidu location SDK's BDLocation: one fix (coordinates, source, accuracy, address) as a LocationClient delivers it.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	/** What a LocationClient reports when no provider has a fix. */
	static final int TypeCriteriaException = 62;

	double latitude;
	double longitude;
	String time;
	float radius;
	float speed;
	int locType = TypeCriteriaException;
	String province;
	String city;
	String district;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return time;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	@Override
	public String toString() {
		return "BDLocation[" + locType + " " + latitude + "," + longitude + " " + addrStr + "]";
	}
}
