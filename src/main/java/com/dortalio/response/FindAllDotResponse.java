/*
 * Wraps a single CheckProj object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.CheckProj;

public class FindAllDotResponse extends BaseResponse {
    private CheckProj result;

    public CheckProj getResult() {
        return result;
    }

    public void setResult(CheckProj result) {
        this.result = result;
    }
}
