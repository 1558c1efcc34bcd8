package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuGroup {

	@SerializedName("Code")
	private String code;
	@SerializedName("Menu")
	private List<Menu> sonMenus;

	public String getCode() {
		return code;
	}

	public List<Menu> getSonMenus() {
		return sonMenus;
	}
}
