package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class CheckUpdate {

	@SerializedName("Uri")
	private String uri;
	@SerializedName("Info")
	private String info;
	@SerializedName("Version")
	private String version;

	public String getUri() {
		return uri;
	}

	public String getInfo() {
		return info;
	}

	public String getVersion() {
		return version;
	}
}
