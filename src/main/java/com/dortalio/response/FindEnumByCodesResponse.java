/*
 * Carries a list of TypeCodeEnums entries as the result payload of a BaseResponse, with plain get
 * and set accessors.
 */
package com.dortalio.response;

import com.dortalio.pojo.TypeCodeEnums;

import java.util.List;

public class FindEnumByCodesResponse extends BaseResponse {
    private List<TypeCodeEnums> result;

    public List<TypeCodeEnums> getResult() {
        return result;
    }

    public void setResult(List<TypeCodeEnums> result) {
        this.result = result;
    }

}
