package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class InvHeader {

	@SerializedName("Id")
	private String id;
	@SerializedName("PointId")
	private String pointId;
	@SerializedName("PointName")
	private String pointName;
	@SerializedName("DocDate")
	private String docDate;
	@SerializedName("Address")
	private String address;
	@SerializedName("Province")
	private String province;
	@SerializedName("City")
	private String city;
	@SerializedName("County")
	private String county;
	@SerializedName("LAT")
	private String latitude;
	@SerializedName("LON")
	private String longitude;

	public String getId() {
		return id;
	}

	public String getPointId() {
		return pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public String getDocDate() {
		return docDate;
	}

	public String getAddress() {
		return address;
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

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
