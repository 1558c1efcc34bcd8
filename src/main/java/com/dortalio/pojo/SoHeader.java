package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SoHeader {

	@SerializedName("Id")
	private String id;
	@SerializedName("PointId")
	private String pointId;
	@SerializedName("PointName")
	private String pointName;
	@SerializedName("DocDate")
	private String docDate;
	@SerializedName("Employee")
	private String employee;
	@SerializedName("Org")
	private String org;
	@SerializedName("TotalMoney")
	private String totalMoney;
	@SerializedName("Status")
	private String status;
	@SerializedName("Description")
	private String description;
	@SerializedName("IsCanSee")
	private String isCanSee;
	@SerializedName("Open")
	private String open;
	@SerializedName("Lines")
	private List<SoInfo> lines;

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

	public String getEmployee() {
		return employee;
	}

	public String getOrg() {
		return org;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public String getIsCanSee() {
		return isCanSee;
	}

	public void setIsCanSee(String isCanSee) {
		this.isCanSee = isCanSee;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public List<SoInfo> getLines() {
		return lines;
	}
}
