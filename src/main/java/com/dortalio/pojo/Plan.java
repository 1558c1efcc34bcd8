package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class Plan {

	@SerializedName("Id")
	private String id;
	@SerializedName("Code")
	private String code;
	@SerializedName("Name")
	private String name;

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
