/*
 * Adds to BaseResponse a plain string result, read and set through accessors.
 */
package com.dortalio.response;

public class SaveMessage extends BaseResponse {
	String	result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
}
