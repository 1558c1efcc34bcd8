package com.dortalio.response;

import com.dortalio.entity.Menu;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeunsResponse {

	@SerializedName("Menus")
	private List<Menu> menus;

	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}
}
