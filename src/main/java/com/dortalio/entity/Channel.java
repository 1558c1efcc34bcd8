package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class Channel {

	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;

	public Channel(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
