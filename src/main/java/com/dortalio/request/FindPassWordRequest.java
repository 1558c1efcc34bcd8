package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindPassWordRequest extends BaseRequest {

	@SerializedName("UserName")
	private String userName;
	@SerializedName("Verification")
	private String verification;
	@SerializedName("PassWord")
	private String passWord;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
