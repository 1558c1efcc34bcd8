package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Track {

	@SerializedName("EmployeeId")
	private String employeeId;
	@SerializedName("EmployeeName")
	private String employeeName;
	@SerializedName("MobilePhone")
	private String mobilePhone;
	@SerializedName("DocDate")
	private String docDate;
	@SerializedName("Address")
	private String address;
	@SerializedName("LAT")
	private String lAT;
	@SerializedName("LON")
	private String lON;
	@SerializedName("Info")
	private String info;
	@SerializedName("Type")
	private String type;
	@SerializedName("Mode")
	private String mode;
	@SerializedName("Status")
	private String status;
	@SerializedName("StatusCode")
	private String statusCode;
	@SerializedName("Stay")
	private String stay;
	@SerializedName("V")
	private String v;
	@SerializedName("Images")
	private List<Image> images;

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getDocDate() {
		return docDate;
	}

	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getlAT() {
		return lAT;
	}

	public void setlAT(String lAT) {
		this.lAT = lAT;
	}

	public String getlON() {
		return lON;
	}

	public void setlON(String lON) {
		this.lON = lON;
	}

	public String getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	public String getMode() {
		return mode;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getStay() {
		return stay;
	}

	public String getV() {
		return v;
	}

	public List<Image> getImages() {
		return images;
	}
}
