// Stand-in for the Baidu map SDK's MKAddrInfo: a geocoding result (type 0 address to position, 1 position to address).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public int type;
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
