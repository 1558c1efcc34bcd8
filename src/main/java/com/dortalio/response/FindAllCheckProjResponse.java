/*
 * Holds a list of Plan objects as the result payload of a BaseResponse, exposed through plain
 * accessors.
 */
package com.dortalio.response;

import com.dortalio.pojo.Plan;

import java.util.List;

public class FindAllCheckProjResponse extends BaseResponse {
    private List<Plan> result;

    public List<Plan> getResult() {
        return result;
    }

    public void setResult(List<Plan> result) {
        this.result = result;
    }
}
