/*
 * Carries a list of SignTableHeader objects as the result payload of a BaseResponse, with plain
 * accessors.
 */
package com.dortalio.response;

import com.dortalio.pojo.SignTableHeader;

import java.util.List;

public class FindSignTableResponse extends BaseResponse{
    private List<SignTableHeader> result;

    public List<SignTableHeader> getResult() {
        return result;
    }

    public void setResult(List<SignTableHeader> result) {
        this.result = result;
    }

}
