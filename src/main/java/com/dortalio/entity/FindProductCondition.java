package com.dortalio.entity;

public class FindProductCondition {

	private String employeeId;
	private String channelId;
	private String catId;
	private String searchText;
	private String pageIndex;
	private String pageSize;

	public String getEmployeeId() {
		return employeeId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCatId() {
		return catId;
	}

	public String getSearchText() {
		return searchText;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}
}
