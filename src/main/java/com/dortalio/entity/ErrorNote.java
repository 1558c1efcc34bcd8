package com.dortalio.entity;

import com.dortalio.request.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class ErrorNote extends BaseRequest {

	@SerializedName("Id")
	private String id;
	@SerializedName("Info")
	private String info;
	@SerializedName("MobileModel")
	private String mobileModel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMobileModel() {
		return mobileModel;
	}

	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}
}
