package com.dortalio.entity;

/**
 * 流失客户的上报内容，字段与 PointVisit 相同
 */
public class PointLoseUp extends PointVisit {

	public PointLoseUp(String address, String channelId, String description, String province,
			String city, String county, String longitude, String latitude, String pointId) {
		this.address = address;
		this.channelId = channelId;
		this.description = description;
		this.province = province;
		this.city = city;
		this.county = county;
		this.longitude = longitude;
		this.latitude = latitude;
		this.pointId = pointId;
	}
}
