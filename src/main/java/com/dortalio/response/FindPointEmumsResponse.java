/*
 * Carries a list of PointEnums entities as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.entity.PointEnums;

import java.util.List;

public class FindPointEmumsResponse extends BaseResponse {
    private List<PointEnums> result;

    public List<PointEnums> getResult() {
        return result;
    }

    public void setResult(List<PointEnums> result) {
        this.result = result;
    }
}
