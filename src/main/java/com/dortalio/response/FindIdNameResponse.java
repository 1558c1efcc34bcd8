/*
 * Carries a list of IdName entities as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.entity.IdName;

import java.util.List;

public class FindIdNameResponse extends BaseResponse {

    private List<IdName> result;

    public List<IdName> getResult() {
        return result;
    }

    public void setResult(List<IdName> result) {
        this.result = result;
    }
}
