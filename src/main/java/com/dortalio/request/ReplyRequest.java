package com.dortalio.request;

import com.dortalio.pojo.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReplyRequest extends BaseRequest {

	@SerializedName("TaskId")
	private String taskId;
	@SerializedName("Reply")
	private String reply;
	@SerializedName("Type")
	private String type;
	@SerializedName("Result")
	private String result;
	@SerializedName("NewDate")
	private String newDate;
	@SerializedName("EmployeeId")
	private String employeeId;
	@SerializedName("Status2Id")
	private String status2Id;
	@SerializedName("Address")
	private String address;
	@SerializedName("Image")
	private ArrayList<Image> image;

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setNewDate(String newDate) {
		this.newDate = newDate;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setStatus2Id(String status2Id) {
		this.status2Id = status2Id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setImage(ArrayList<Image> image) {
		this.image = image;
	}
}
