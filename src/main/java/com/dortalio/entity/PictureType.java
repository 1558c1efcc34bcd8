package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class PictureType {

	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;

	public PictureType(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
