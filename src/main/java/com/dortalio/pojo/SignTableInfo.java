package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class SignTableInfo {

	@SerializedName("D1")
	private String d1;
	@SerializedName("D2")
	private String d2;
	@SerializedName("D3")
	private String d3;
	@SerializedName("D4")
	private String d4;
	@SerializedName("D5")
	private String d5;
	@SerializedName("D6")
	private String d6;
	@SerializedName("D7")
	private String d7;

	public String getD1() {
		return d1;
	}

	public String getD2() {
		return d2;
	}

	public String getD3() {
		return d3;
	}

	public String getD4() {
		return d4;
	}

	public String getD5() {
		return d5;
	}

	public String getD6() {
		return d6;
	}

	public String getD7() {
		return d7;
	}
}
