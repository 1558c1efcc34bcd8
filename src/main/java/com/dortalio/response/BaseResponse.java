package com.dortalio.response;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the new-style replies {"status":..,"msg":..,"result":..}; subclasses declare result.
 */
public class BaseResponse {

	@SerializedName("status")
	private String status;
	@SerializedName("msg")
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
