/*
 * Wraps one Form entity as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.entity.Form;

public class FindFormResponse extends BaseResponse {
    private Form result;

    public Form getResult() {
        return result;
    }

    public void setResult(Form result) {
        this.result = result;
    }
}
