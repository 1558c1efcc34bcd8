package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class DealTotalRequest extends BaseRequest {

	@SerializedName("StartTime")
	private String startTime;
	@SerializedName("EndTime")
	private String endTime;
	@SerializedName("EmployeeId")
	private String employeeId;
	@SerializedName("ChannelId")
	private String channelId;
	@SerializedName("DealOutId")
	private String dealOutId;
	@SerializedName("CatId")
	private String catId;
	@SerializedName("SearchText")
	private String searchText;

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setDealOutId(String dealOutId) {
		this.dealOutId = dealOutId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
