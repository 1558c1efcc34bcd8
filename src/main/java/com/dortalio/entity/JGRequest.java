package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class JGRequest {

	@SerializedName("Alias")
	private String alias;
	@SerializedName("Title")
	private String title;
	@SerializedName("Message")
	private String message;
	@SerializedName("Map")
	private Map<String, String> map = new HashMap<String, String>();

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
