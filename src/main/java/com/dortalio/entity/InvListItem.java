package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class InvListItem {

	@SerializedName("CommodityName")
	private String commodityName;
	@SerializedName("PointName")
	private String pointName;
	@SerializedName("Date")
	private String date;
	@SerializedName("Number")
	private String number;

	public String getCommodityName() {
		return commodityName;
	}

	public String getPointName() {
		return pointName;
	}

	public String getDate() {
		return date;
	}

	public String getNumber() {
		return number;
	}
}
