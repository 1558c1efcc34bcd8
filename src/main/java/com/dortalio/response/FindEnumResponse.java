/*
 * Carries a list of OpcEnum entries as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.OpcEnum;

import java.util.List;

public class FindEnumResponse extends BaseResponse {

    private List<OpcEnum> result;

    public List<OpcEnum> getResult() {
        return result;
    }

    public void setResult(List<OpcEnum> result) {
        this.result = result;
    }

}
