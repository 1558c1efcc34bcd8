package com.dortalio.response;

public class SaveResponse extends BaseResponse {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
