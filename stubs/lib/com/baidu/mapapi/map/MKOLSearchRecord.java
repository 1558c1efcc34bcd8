// Stand-in for the Baidu map SDK's MKOLSearchRecord: a city (or province, cityType 1, with its childCities) in the offline-map list.
package com.baidu.mapapi.map;

import java.util.ArrayList;

public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	/** Package size in bytes. */
	public int size;
	/** 1 province, 2 city. */
	public int cityType;
	public ArrayList<MKOLSearchRecord> childCities;
}
