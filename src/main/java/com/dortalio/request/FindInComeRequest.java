package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindInComeRequest extends BaseRequest {

	@SerializedName("EmployeeId")
	private String employeeId;
	@SerializedName("SearchText")
	private String searchText;
	@SerializedName("DocDateMin")
	private String docDateMin;
	@SerializedName("DocDateMax")
	private String docDateMax;
	@SerializedName("ChannelId")
	private String channelId;
	@SerializedName("StatusId")
	private String statusId;
	@SerializedName("AbcId")
	private String abcId;
	@SerializedName("LineId")
	private String lineId;
	@SerializedName("Province")
	private String province;
	@SerializedName("City")
	private String city;
	@SerializedName("County")
	private String county;
	@SerializedName("Sort")
	private String sort;

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void setDocDateMin(String docDateMin) {
		this.docDateMin = docDateMin;
	}

	public void setDocDateMax(String docDateMax) {
		this.docDateMax = docDateMax;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public void setAbcId(String abcId) {
		this.abcId = abcId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
