/*
 * Carries a list of Dynamic objects as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Dynamic;

import java.util.List;

public class FindDynamicResponse extends BaseResponse {
    private List<Dynamic> result;

    public List<Dynamic> getResult() {
        return result;
    }

    public void setResult(List<Dynamic> result) {
        this.result = result;
    }

}
