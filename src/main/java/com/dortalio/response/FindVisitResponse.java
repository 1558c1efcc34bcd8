/*
 * Returns a single visit as a BaseResponse result, in the SaveVisitRequest shape and with its JSON
 * key mapping.
 */
package com.dortalio.response;

import com.dortalio.request.SaveVisitRequest;

public class FindVisitResponse extends BaseResponse {


    private SaveVisitRequest result;


    public SaveVisitRequest getResult() {
        return result;
    }

    public void setResult(SaveVisitRequest result) {
        this.result = result;
    }

}
