package com.dortalio.pojo;

import com.dortalio.request.BaseRequest;
import com.google.gson.annotations.SerializedName;

public class Contracts extends BaseRequest {

	@SerializedName("Id")
	private String id;
	@SerializedName("Code")
	private String code;
	@SerializedName("Name")
	private String name;
	@SerializedName("Sex")
	private String sex;
	@SerializedName("MobilePhone")
	private String mobilePhone;
	@SerializedName("QQ")
	private String qQ;
	@SerializedName("Job")
	private String job;
	@SerializedName("Position")
	private String position;
	@SerializedName("Org")
	private String org;
	@SerializedName("OrgFullName")
	private String orgFullName;
	@SerializedName("SellArea")
	private String sellArea;
	@SerializedName("Description")
	private String description;
	@SerializedName("Check")
	private boolean check;
	@SerializedName("CheckZ")
	private boolean checkZ;

	public Contracts() {
	}

	public Contracts(String id, String name, String mobilePhone) {
		this.id = id;
		this.name = name;
		this.mobilePhone = mobilePhone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getqQ() {
		return qQ;
	}

	public void setqQ(String qQ) {
		this.qQ = qQ;
	}

	public String getJob() {
		return job;
	}

	public String getPosition() {
		return position;
	}

	public String getOrg() {
		return org;
	}

	public String getOrgFullName() {
		return orgFullName;
	}

	public String getSellArea() {
		return sellArea;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isCheckZ() {
		return checkZ;
	}

	public void setCheckZ(boolean checkZ) {
		this.checkZ = checkZ;
	}
}
