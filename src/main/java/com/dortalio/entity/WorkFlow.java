/*
 * Gson data holder for one workflow's settings: a receiver id, string-typed "Is…" flags, two
 * "CcToCorp"/"CcToOrg" values and a list of EmployeeCc entries, each mapped to a capitalised JSON
 * key by @SerializedName. The accessors only read and write the fields and do no checks or
 * conversion.
 */
package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorkFlow {

	/**
	 * Each JSON key differs from its Java field name, so renaming a field is safe but changing an
	 * annotation value breaks parsing of the matching key.
	 */
	@SerializedName("CcToCorp")
	String ccToCorp;
	@SerializedName("CcToOrg")
	String ccToOrg;
	/**
	 * The four Is… flags stay strings exactly as received, with no conversion to boolean.
	 */
	@SerializedName("IsMmsCc")
	String isMmsCc;
	@SerializedName("IsMmsRcv")
	String isMmsRcv;
	@SerializedName("IsMsgCc")
	String isMsgCc;
	@SerializedName("IsMsgRcv")
	String isMsgRcv;
	/**
	 * The JSON key "Cc" fills this list, which stays null when the key is absent.
	 */
	@SerializedName("Cc")
	List<EmployeeCc> employeeCc;
	@SerializedName("RcvPsnId")
	String rcvPsnId;

	public String getRcvPsnId() {
		return rcvPsnId;
	}

	public void setRcvPsnId(String rcvPsnId) {
		this.rcvPsnId = rcvPsnId;
	}

	public String getCcToCorp() {
		return ccToCorp;
	}

	public void setCcToCorp(String ccToCorp) {
		this.ccToCorp = ccToCorp;
	}

	public String getCcToOrg() {
		return ccToOrg;
	}

	public void setCcToOrg(String ccToOrg) {
		this.ccToOrg = ccToOrg;
	}

	public String getIsMmsRcv() {
		return isMmsRcv;
	}

	public void setIsMmsRcv(String isMmsRcv) {
		this.isMmsRcv = isMmsRcv;
	}

	public String getIsMmsCc() {
		return isMmsCc;
	}

	public void setIsMmsCc(String isMmsCc) {
		this.isMmsCc = isMmsCc;
	}

	public String getIsMsgRcv() {
		return isMsgRcv;
	}

	public void setIsMsgRcv(String isMsgRcv) {
		this.isMsgRcv = isMsgRcv;
	}

	public String getIsMsgCc() {
		return isMsgCc;
	}

	public void setIsMsgCc(String isMsgCc) {
		this.isMsgCc = isMsgCc;
	}

	public List<EmployeeCc> getEmployeeCc() {
		return employeeCc;
	}

	public void setEmployeeCc(List<EmployeeCc> employeeCc) {
		this.employeeCc = employeeCc;
	}

}
