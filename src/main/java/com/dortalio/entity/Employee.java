/*
 * Holds the logged-in employee's profile and per-company settings as plain Strings. The
 * eleven-argument constructor fills identity, organisation, role and the two mark flags. The other
 * settings, such as tracking role, photo requirements, watermark, photo size, sign timer and error
 * text, stay null until their setters run. No value is checked or converted here.
 */
package com.dortalio.entity;

public class Employee {

	/**
	 * The no-argument form leaves every field null, so the object can be built first and filled
	 * field by field afterwards.
	 */
	public Employee() {
		super();
	}
	/**
	 * All eleven parameters are Strings, so a misordered call still compiles; the last two are the
	 * sign mark and then the today mark.
	 */
	public Employee(String accountId, String corpId, String corpName,
			String employeeId, String employeeName, String orgId,
			String orgName, String roleId, String roleName
			,String isSignMark
			,String isTodayMark) {
		super();
		this.accountId = accountId;
		this.corpId = corpId;
		this.corpName = corpName;
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.orgId = orgId;
		this.orgName = orgName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.isSignMark = isSignMark;
		this.isTodayMark = isTodayMark;
	}

	private String accountId;
	private String corpId;
	private String corpName;
	private String employeeId;
	private String employeeName;
	private String orgId;
	private String orgName;
	private String roleId;
	private String roleName;
	/**
	 * Flags are held as text rather than booleans, so callers compare them against the expected
	 * string and must handle a null flag separately.
	 */
	private String isSignMark;
	private String isTrackRole;
	/**
	 * Neither constructor sets errorInfo; it gets a value only through its setter.
	 */
	private String errorInfo;

	/**
	 * The photo and watermark settings and photoSize are Strings too; photoSize must be parsed
	 * before it can be used as a number.
	 */
	private String isSignInPhoto;
	private String isSignOutPhoto;
	private String isWaterMark;
	private String photoSize;

	private String signTimer;

	private String isTodayMark;
	
	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getIsTrackRole() {
		return isTrackRole;
	}

	public void setIsTrackRole(String isTrackRole) {
		this.isTrackRole = isTrackRole;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getIsSignMark() {
		return isSignMark;
	}
	public String getSignTimer() {
		return signTimer;
	}

	public void setSignTimer(String signTimer) {
		this.signTimer = signTimer;
	}
	public void setIsSignMark(String isSignMark) {
		this.isSignMark = isSignMark;
	}
	public String getIsTodayMark() {
		return isTodayMark;
	}

	public void setIsTodayMark(String isTodayMark) {
		this.isTodayMark = isTodayMark;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getIsSignOutPhoto() {
		return isSignOutPhoto;
	}

	public void setIsSignOutPhoto(String isSignOutPhoto) {
		this.isSignOutPhoto = isSignOutPhoto;
	}

	public String getIsSignInPhoto() {
		return isSignInPhoto;
	}

	public void setIsSignInPhoto(String isSignInPhoto) {
		this.isSignInPhoto = isSignInPhoto;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getIsWaterMark() {
		return isWaterMark;
	}

	public void setIsWaterMark(String isWaterMark) {
		this.isWaterMark = isWaterMark;
	}

	public String getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(String photoSize) {
		this.photoSize = photoSize;
	}
}
