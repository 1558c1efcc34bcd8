// Stand-in for the old Amap location API's AMapLocation: an Android Location with province/city/district and the address in extras "desc".
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	String province;
	String city;
	String district;

	public AMapLocation(Location location) {
		super(location);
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
}
