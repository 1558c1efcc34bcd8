/*
 * Carries one sign-in record parsed from JSON with Gson. Four fields take server keys through
 * @SerializedName; the rest have no annotation, so under Gson's default naming they match keys
 * spelled like the field.
 */
package com.dortalio.dto;

import com.google.gson.annotations.SerializedName;

public class SignInfoDto {


	/**
	 * 员工ID
	 */
	private String employeeId ;

	/**
	 * 签到类型
	 */
	@SerializedName("Type")
	private String signType ;
	/**
	 * 签到开始时间
	 */
	@SerializedName("BeginTime")
	private String startTime;
	/**
	 * 签到结束时间
	 */
	@SerializedName("EndTime")
	private String endTime;
	/**
	 * 签到状态码
	 */
	@SerializedName("Code")
	private String actionCode;
	
	/**
	 * 是否签到
	 */
	private int isSigned;
	/**
	 * 是否关闭弹窗
	 */
	private int isCloseAlert;
	/**
	 * 签到日期
	 */
	private String docdate;

	public String getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getActionCode() {
		return actionCode;
	}
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}
	/**
	 * The two flags are primitive ints, so when the JSON has no matching key they stay 0, which
	 * cannot be told apart from an explicit 0.
	 */
	public int getIsSigned() {
		return isSigned;
	}
	public void setIsSigned(int isSigned) {
		this.isSigned = isSigned;
	}
	public int getIsCloseAlert() {
		return isCloseAlert;
	}
	public void setIsCloseAlert(int isCloseAlert) {
		this.isCloseAlert = isCloseAlert;
	}
	public String getDocdate() {
		return docdate;
	}
	public void setDocdate(String docdate) {
		this.docdate = docdate;
	}

	
	

}
