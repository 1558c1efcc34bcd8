package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class Notice {

	@SerializedName("Id")
	private String id;
	@SerializedName("Caption")
	private String caption;
	@SerializedName("PubBeginDate")
	private String pubBeginDate;
	@SerializedName("Info")
	private String info;
	@SerializedName("Status")
	private String status;
	/** "0" collapsed (the list starts with every notice closed), "1" opened */
	@SerializedName("StatusOpen")
	private String statusOpen = "0";

	public Notice() {
	}

	public Notice(String id, String caption, String pubBeginDate) {
		this.id = id;
		this.caption = caption;
		this.pubBeginDate = pubBeginDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public String getPubBeginDate() {
		return pubBeginDate;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusOpen() {
		return statusOpen;
	}

	public void setStatusOpen(String statusOpen) {
		this.statusOpen = statusOpen;
	}
}
