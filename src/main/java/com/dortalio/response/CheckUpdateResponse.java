/*
 * Wraps a CheckUpdate object as the result payload of a BaseResponse, with plain accessors for it.
 */
package com.dortalio.response;

import com.dortalio.entity.CheckUpdate;

public class CheckUpdateResponse extends BaseResponse{

    private CheckUpdate result;
    public CheckUpdate getResult() {
        return result;
    }
    public void setResult(CheckUpdate result) {
        this.result = result;
    }




}
