package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindIdNameRequest extends BaseRequest {

	@SerializedName("Id")
	private String id;
	@SerializedName("FormCode")
	private String formCode;
	@SerializedName("EmployeeId")
	private String employeeId;

	public void setId(String id) {
		this.id = id;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
}
