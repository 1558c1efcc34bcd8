package com.dortalio.entity;

import com.dortalio.pojo.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Flex {

	@SerializedName("Code")
	private String code;
	@SerializedName("InputMode")
	private String inputMode;
	@SerializedName("Value")
	private String value;
	@SerializedName("Images")
	private ArrayList<Image> images;

	public void setCode(String code) {
		this.code = code;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}
}
