package com.dortalio.entity;

public class PointVisit {

	String address;
	String channelId;
	String description;
	String province;
	String city;
	String county;
	String longitude;
	String latitude;
	String pointId;

	public String getAddress() {
		return address;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getDescription() {
		return description;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getPointId() {
		return pointId;
	}
}
