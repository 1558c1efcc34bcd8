package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

public class EmployeeCc {

	@SerializedName("EmployeeId")
	private String employeeId;
	@SerializedName("EmployeeName")
	private String employeeName;
	@SerializedName("Tel")
	private String tel;
	@SerializedName("OrgId")
	private String orgId;

	public EmployeeCc(String employeeId, String employeeName, String tel) {
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.tel = tel;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getTel() {
		return tel;
	}

	public String getOrgId() {
		return orgId;
	}
}
