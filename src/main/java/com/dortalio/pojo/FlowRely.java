package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class FlowRely {

	@SerializedName("Employee")
	private String employee;
	@SerializedName("Reply")
	private String reply;
	@SerializedName("Status")
	private String status;
	@SerializedName("CreatedOn")
	private String createdOn;

	public String getEmployee() {
		return employee;
	}

	public String getReply() {
		return reply;
	}

	public String getStatus() {
		return status;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}
