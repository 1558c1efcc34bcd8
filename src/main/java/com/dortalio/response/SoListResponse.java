/*
 * Adds to BaseResponse a result list of SoHeader entries, which stays null until set.
 */
package com.dortalio.response;

import com.dortalio.pojo.SoHeader;

import java.util.List;

public class SoListResponse extends BaseResponse {
	private List<SoHeader>	result;

	public List<SoHeader> getResult() {
		return result;
	}

	public void setResult(List<SoHeader> result) {
		this.result = result;
	}

}
