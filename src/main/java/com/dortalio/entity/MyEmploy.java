package com.dortalio.entity;

public class MyEmploy {

	private String id;
	private String name;
	private String mobilePhone;
	private int lat;
	private int lon;
	private String address;
	private String time;
	private String lAT;
	private String lON;

	public MyEmploy(String id, String name, String mobilePhone, int lat, int lon, String address,
			String time, String lAT, String lON) {
		this.id = id;
		this.name = name;
		this.mobilePhone = mobilePhone;
		this.lat = lat;
		this.lon = lon;
		this.address = address;
		this.time = time;
		this.lAT = lAT;
		this.lON = lON;
	}
}
