/*
 * Holds the login reply that Gson maps from JSON: each @SerializedName binds a capitalized key
 * such as CorpId or Menu to a private field, and plain getters and setters expose the fields one
 * to one. Every scalar field is a String, including the Is-prefixed flags, sizes, timers and
 * times, so callers must read and compare their text themselves. Two keys carry nested lists, Menu
 * as Menu entries and SignLimit as SignInfoDto entries, and one field, errorInfo, has no
 * annotation.
 */
package com.dortalio.response;

import com.google.gson.annotations.SerializedName;
import com.dortalio.dto.SignInfoDto;
import com.dortalio.entity.Menu;

import java.util.List;

public class LoginResponse {
	@SerializedName("CorpId")
	private String	corpId;
	@SerializedName("EmployeeId")
	private String	employeeId;
	@SerializedName("AccountId")
	private String	accountId;
	@SerializedName("CorpName")
	private String	corpName;
	@SerializedName("EmployeeName")
	private String	employeeName;
	@SerializedName("OrgId")
	private String	orgId;
	@SerializedName("OrgName")
	private String	orgName;
	@SerializedName("RoleId")
	private String	roleId;
	@SerializedName("RoleName")
	private String	roleName;
	/**
	 * The key LeaderId lands in this generically named field, so getId and setId read and write
	 * the leader id, not the employee or account id.
	 */
	@SerializedName("LeaderId")
	private String	id;
	/**
	 * Likewise the key Leader fills name, which getName returns; it is separate from employeeName.
	 */
	@SerializedName("Leader")
	private String	name;

	/**
	 * These Is-prefixed flags stay raw strings from the reply; nothing here parses them to
	 * booleans, so a missing key leaves null rather than false.
	 */
	@SerializedName("IsSignInPhoto")
	private String	isSignInPhoto;
	@SerializedName("IsSignMark")
	private String	isSignMark;
	@SerializedName("IsSignOutPhoto")
	private String	isSignOutPhoto;
	@SerializedName("IsTodayMark")
	private String	isTodayMark;
	@SerializedName("IsTrackRole")
	private String	isTrackRole;
	@SerializedName("IsWaterMark")
	private String	isWaterMark;
	/**
	 * PhotoSize and SignTimer are also kept as text; any numeric use needs parsing by the caller.
	 */
	@SerializedName("PhotoSize")
	private String	photoSize;
	@SerializedName("SignTimer")
	private String	signTimer;
	@SerializedName("IsInRail")
	private String	isInRail;
	@SerializedName("InRailR")
	private String	inRailR;
	@SerializedName("IsOutRail")
	private String	isOutRail;
	/**
	 * Null when the reply has no Menu key, since Gson builds the list only when the key is
	 * present.
	 */
	@SerializedName("Menu")
	private List<Menu>		menus;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@SerializedName("CorpBiz")
	private String	corpBiz;
	@SerializedName("IsAdmin")
	private String	isAdmin;
	/**
	 * Each SignLimit entry becomes a SignInfoDto; like menus, this stays null when the key is
	 * absent.
	 */
	@SerializedName("SignLimit")
	private List<SignInfoDto>	signLimits;
	@SerializedName("SignInTime")
	private String	signInTime;
	@SerializedName("SignOutTime")
	private String	signOutTime;
	
	private String	errorInfo;
	@SerializedName("OutRailR")
	private String	outRailR;

	public String getCorpId() {
		return corpId;
	}

	

	public String getIsInRail() {
		return isInRail;
	}

	

	public List<SignInfoDto> getSignLimits() {
		return signLimits;
	}

	public void setSignLimits(List<SignInfoDto> signLimits) {
		this.signLimits = signLimits;
	}

	public String getSignInTime() {
		return signInTime;
	}

	public void setSignInTime(String signInTime) {
		this.signInTime = signInTime;
	}

	public String getSignOutTime() {
		return signOutTime;
	}

	public void setSignOutTime(String signOutTime) {
		this.signOutTime = signOutTime;
	}

	/**
	 * Returns the value read from LeaderId, per the mapping on the field.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the value read from the Leader key.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIsInRail(String isInRail) {
		this.isInRail = isInRail;
	}

	public String getInRailR() {
		return inRailR;
	}

	public void setInRailR(String inRailR) {
		this.inRailR = inRailR;
	}

	public String getIsOutRail() {
		return isOutRail;
	}

	public void setIsOutRail(String isOutRail) {
		this.isOutRail = isOutRail;
	}

	public String getOutRailR() {
		return outRailR;
	}

	public void setOutRailR(String outRailR) {
		this.outRailR = outRailR;
	}

	public String getCorpBiz() {
		return corpBiz;
	}

	public void setCorpBiz(String corpBiz) {
		this.corpBiz = corpBiz;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Read from errorInfo as noted on the field; setErrorInfo lets code fill it without a JSON
	 * reply.
	 */
	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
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

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getIsSignInPhoto() {
		return isSignInPhoto;
	}

	public void setIsSignInPhoto(String isSignInPhoto) {
		this.isSignInPhoto = isSignInPhoto;
	}

	public String getIsSignMark() {
		return isSignMark;
	}

	public void setIsSignMark(String isSignMark) {
		this.isSignMark = isSignMark;
	}

	public String getIsSignOutPhoto() {
		return isSignOutPhoto;
	}

	public void setIsSignOutPhoto(String isSignOutPhoto) {
		this.isSignOutPhoto = isSignOutPhoto;
	}

	public String getIsTodayMark() {
		return isTodayMark;
	}

	public void setIsTodayMark(String isTodayMark) {
		this.isTodayMark = isTodayMark;
	}

	public String getIsTrackRole() {
		return isTrackRole;
	}

	public void setIsTrackRole(String isTrackRole) {
		this.isTrackRole = isTrackRole;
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

	public String getSignTimer() {
		return signTimer;
	}

	public void setSignTimer(String signTimer) {
		this.signTimer = signTimer;
	}

	/**
	 * Returns the list reference itself, so changes made through it show up in this response.
	 */
	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}

}
