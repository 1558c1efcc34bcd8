package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class BDPoi {

	@SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}
}
