package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindContacts extends BaseRequest {

	@SerializedName("Id")
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
