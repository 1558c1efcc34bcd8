/*
 * Returns one check document as a BaseResponse result, in the same SaveCheckDocRequest shape used
 * to save it.
 */
package com.dortalio.response;

import com.dortalio.request.SaveCheckDocRequest;

public class FindCheckResponse extends BaseResponse {
    private SaveCheckDocRequest result;

    public SaveCheckDocRequest getResult() {
        return result;
    }

    public void setResult(SaveCheckDocRequest result) {
        this.result = result;
    }
}
