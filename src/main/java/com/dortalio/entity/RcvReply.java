package com.dortalio.entity;

import com.dortalio.pojo.Image;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RcvReply {

	@SerializedName("Employee")
	private String employee;
	@SerializedName("Reply")
	private String reply;
	@SerializedName("CreatedOn")
	private String createdOn;
	@SerializedName("Image")
	private List<Image> image;

	public String getEmployee() {
		return employee;
	}

	public String getReply() {
		return reply;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public List<Image> getImage() {
		return image;
	}
}
