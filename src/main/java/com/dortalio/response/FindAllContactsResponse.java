/*
 * Carries result as an ArrayList of Contracts, a concrete list type, on top of BaseResponse, with
 * plain accessors.
 */
package com.dortalio.response;

import com.dortalio.pojo.Contracts;

import java.util.ArrayList;

public class FindAllContactsResponse extends BaseResponse {
    private ArrayList<Contracts> result;

    public ArrayList<Contracts> getResult() {
        return result;
    }

    public void setResult(ArrayList<Contracts> result) {
        this.result = result;
    }
}
