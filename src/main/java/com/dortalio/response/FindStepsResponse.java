/*
 * Carries a list of Step objects as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.Step;

import java.util.List;

public class FindStepsResponse extends BaseResponse {
    private List<Step> result;

    public List<Step> getResult() {
        return result;
    }

    public void setResult(List<Step> result) {
        this.result = result;
    }
}
