// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent: the regions of a geocoding result.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
}
