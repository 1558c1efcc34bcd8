/*
 * Adds to BaseResponse a result holding one Paramter, with a package-private field.
 */
package com.dortalio.response;

import com.dortalio.pojo.Paramter;

public class ParamterResponse extends BaseResponse {
	Paramter	result;

	public Paramter getResult() {
		return result;
	}

	public void setResult(Paramter result) {
		this.result = result;
	}

}
