/*
 * Wraps a single Contracts object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Contracts;

public class FindContactsResponse extends BaseResponse {
    private Contracts result;

    public Contracts getResult() {
        return result;
    }

    public void setResult(Contracts result) {
        this.result = result;
    }
}
