/*
 * Carries a list of LineSchedule objects as the result payload of a BaseResponse, the list form of
 * FindLineByIdResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.LineSchedule;

import java.util.List;

public class FindLineListResponse extends BaseResponse {
    private List<LineSchedule> result;

    public List<LineSchedule> getResult() {
        return result;
    }

    public void setResult(List<LineSchedule> result) {
        this.result = result;
    }

}
