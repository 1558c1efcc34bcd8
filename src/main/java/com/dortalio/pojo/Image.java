package com.dortalio.pojo;

import android.graphics.Bitmap;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Image implements Serializable {

	@SerializedName("Id")
	private String id;
	@SerializedName("ItemId")
	private String itemId;
	@SerializedName("TypeId")
	private String typeId;
	@SerializedName("PointId")
	private String pointId;
	@SerializedName("Name")
	private String name;
	@SerializedName("Description")
	private String description;
	@SerializedName("Url")
	private String url;
	@SerializedName("OldUrl")
	private String oldUrl = "";
	@SerializedName("Photo")
	private String photo;
	@SerializedName("PhotoDate")
	private String photoDate;
	@SerializedName("Time")
	private String time;
	@SerializedName("Status")
	private String status;
	@SerializedName("Address")
	private String address;
	@SerializedName("Province")
	private String province;
	@SerializedName("City")
	private String city;
	@SerializedName("County")
	private String county;
	@SerializedName("LAT")
	private String lAT;
	@SerializedName("LON")
	private String lON;
	private transient Bitmap bitMap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getPointId() {
		return pointId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOldUrl() {
		return oldUrl;
	}

	public void setOldUrl(String oldUrl) {
		this.oldUrl = oldUrl;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPhotoDate(String photoDate) {
		this.photoDate = photoDate;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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

	public Bitmap getBitMap() {
		return bitMap;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}
}
