package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderConfirm {

	@SerializedName("Id")
	private String id;
	@SerializedName("PointId")
	private String pointId;
	@SerializedName("DocDate")
	private String docDate;
	@SerializedName("Status")
	private String status;
	@SerializedName("SubmitType")
	private String submitType;
	@SerializedName("DocTypeCode")
	private String docTypeCode;
	@SerializedName("RcvPerson")
	private String rcvPerson;
	@SerializedName("RcvPhone")
	private String rcvPhone;
	@SerializedName("RcvAddress")
	private String rcvAddress;
	@SerializedName("Address")
	private String address;
	@SerializedName("TotalMoney")
	private String totalMoney;
	@SerializedName("DiscountMoney")
	private String discountMoney;
	@SerializedName("TradeMoney")
	private String tradeMoney;
	@SerializedName("FixPrice")
	private String fixPriceH;
	@SerializedName("Description")
	private String description;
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
	@SerializedName("Lines")
	private ArrayList<ProductForSo> soList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getDocDate() {
		return docDate;
	}

	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public String getDocTypeCode() {
		return docTypeCode;
	}

	public void setDocTypeCode(String docTypeCode) {
		this.docTypeCode = docTypeCode;
	}

	public String getRcvPerson() {
		return rcvPerson;
	}

	public void setRcvPerson(String rcvPerson) {
		this.rcvPerson = rcvPerson;
	}

	public String getRcvPhone() {
		return rcvPhone;
	}

	public void setRcvPhone(String rcvPhone) {
		this.rcvPhone = rcvPhone;
	}

	public String getRcvAddress() {
		return rcvAddress;
	}

	public void setRcvAddress(String rcvAddress) {
		this.rcvAddress = rcvAddress;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getDiscountMoney() {
		return discountMoney;
	}

	public void setDiscountMoney(String discountMoney) {
		this.discountMoney = discountMoney;
	}

	public String getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(String tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

	public String getFixPriceH() {
		return fixPriceH;
	}

	public void setFixPriceH(String fixPriceH) {
		this.fixPriceH = fixPriceH;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public ArrayList<ProductForSo> getSoList() {
		return soList;
	}

	public void setSoList(ArrayList<ProductForSo> soList) {
		this.soList = soList;
	}
}
