package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class TypeCodeEnum {

	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("IsPriceZero")
	private int isPriceZero;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIsPriceZero() {
		return isPriceZero;
	}

	public void setIsPriceZero(int isPriceZero) {
		this.isPriceZero = isPriceZero;
	}
}
