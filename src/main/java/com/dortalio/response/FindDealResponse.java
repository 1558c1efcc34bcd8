/*
 * Wraps one Deal object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Deal;

public class FindDealResponse extends BaseResponse {
    private Deal result;

    public Deal getResult() {
        return result;
    }

    public void setResult(Deal result) {
        this.result = result;
    }
}
