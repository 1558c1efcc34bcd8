package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindAllContacts extends BaseRequest {

	@SerializedName("SearchText")
	private String searchText;
	@SerializedName("JobId")
	private String jobId;

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}
}
