/*
 * Carries a List of Contracts as its result, the same element type that FindAllContactsResponse
 * holds in an ArrayList.
 */
package com.dortalio.response;

import com.dortalio.pojo.Contracts;

import java.util.List;

public class FindPsnBookResponse extends BaseResponse {
    private List<Contracts> result;

    public List<Contracts> getResult() {
        return result;
    }

    public void setResult(List<Contracts> result) {
        this.result = result;
    }
}
