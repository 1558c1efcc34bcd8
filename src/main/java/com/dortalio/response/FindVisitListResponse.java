/*
 * Returns visits as a list in the SaveVisitRequest shape, so each element uses the same JSON keys
 * as a saved visit.
 */
package com.dortalio.response;

import com.dortalio.request.SaveVisitRequest;

import java.util.List;

public class FindVisitListResponse extends BaseResponse {

    private List<SaveVisitRequest> result;

    public List<SaveVisitRequest> getResult() {
        return result;
    }

    public void setResult(List<SaveVisitRequest> result) {
        this.result = result;
    }

}
