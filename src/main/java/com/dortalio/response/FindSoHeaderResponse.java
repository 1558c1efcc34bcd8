/*
 * Carries a list of SoHeader objects as the result payload of a BaseResponse.
 */
package com.dortalio.response;

import com.dortalio.pojo.SoHeader;

import java.util.List;

public class FindSoHeaderResponse extends BaseResponse {
    private List<SoHeader> result;

    public List<SoHeader> getResult() {
        return result;
    }

    public void setResult(List<SoHeader> result) {
        this.result = result;
    }
}
