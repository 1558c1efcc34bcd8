/*
 * Wraps one InComeInfos object, resolved from this same package, as a BaseResponse result.
 */
package com.dortalio.response;

public class InComeResponse extends BaseResponse {
    private InComeInfos result;

    public InComeInfos getResult() {
        return result;
    }

    public void setResult(InComeInfos result) {
        this.result = result;
    }
}
