package com.dortalio.entity;

public class TrackData {

	private String id;
	private String name;
	private String tel;
	private String time;
	private int lat;
	private int lon;
	private String address;

	public TrackData(String id, String name, String tel, String time, int lat, int lon,
			String address) {
		this.id = id;
		this.name = name;
		this.tel = tel;
		this.time = time;
		this.lat = lat;
		this.lon = lon;
		this.address = address;
	}
}
