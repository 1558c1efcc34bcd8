package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpcEnum implements Serializable {

	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("IsOk")
	private String isOk;
	@SerializedName("Ckeck")
	private boolean ckeck;

	public OpcEnum(String name, boolean ckeck) {
		// the lists' "all" entry: no id, but "" so that the screens can compare ids against it
		this.id = "";
		this.name = name;
		this.ckeck = ckeck;
	}

	public OpcEnum(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIsOk() {
		return isOk;
	}

	public void setIsOk(String isOk) {
		this.isOk = isOk;
	}

	public boolean isCkeck() {
		return ckeck;
	}

	public void setCkeck(boolean ckeck) {
		this.ckeck = ckeck;
	}
}
