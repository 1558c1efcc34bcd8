/*
 * Wraps a single Dynamic object as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Dynamic;

public class FindDynamicByIdResponse extends BaseResponse {

    private Dynamic result;

    public Dynamic getResult() {
        return result;
    }

    public void setResult(Dynamic result) {
        this.result = result;
    }
}
