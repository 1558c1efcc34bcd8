/*
 * Wraps a single LineSchedule as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.LineSchedule;

public class FindLineByIdResponse extends BaseResponse {

    private LineSchedule result;

    public LineSchedule getResult() {
        return result;
    }

    public void setResult(LineSchedule result) {
        this.result = result;
    }
}
