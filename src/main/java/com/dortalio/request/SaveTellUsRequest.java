package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class SaveTellUsRequest extends BaseRequest {

	@SerializedName("Message")
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}
}
