package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindDynamicRequest extends BaseRequest {

	@SerializedName("Status")
	private String status;
	@SerializedName("DocType")
	private String docType;
	@SerializedName("Auth")
	private String auth;
	@SerializedName("ModifiedOn")
	private String modifiedOn;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
