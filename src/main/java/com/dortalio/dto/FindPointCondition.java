package com.dortalio.dto;

public class FindPointCondition {

	private String abcId;
	private String channelId;
	private String city;
	private String county;
	private String currentLat;
	private String currentLon;
	private String employeeId;
	private String from;
	private String orderType = "";
	private String pageIndex;
	private String pageSize;
	private String provice;
	private String searchText;
	private String statusId;
	private String to;
	private String weekDay;
	private boolean updateDistance;

	public String getAbcId() {
		return abcId;
	}

	public void setAbcId(String abcId) {
		this.abcId = abcId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getCurrentLat() {
		return currentLat;
	}

	public void setCurrentLat(String currentLat) {
		this.currentLat = currentLat;
	}

	public String getCurrentLon() {
		return currentLon;
	}

	public void setCurrentLon(String currentLon) {
		this.currentLon = currentLon;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(String weekDay) {
		this.weekDay = weekDay;
	}

	public boolean isUpdateDistance() {
		return updateDistance;
	}

	public void setUpdateDistance(boolean updateDistance) {
		this.updateDistance = updateDistance;
	}
}
