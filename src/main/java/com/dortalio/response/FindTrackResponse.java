/*
 * Carries an ArrayList of Track objects as the result payload of a BaseResponse, exposed as the
 * concrete type.
 */
package com.dortalio.response;

import com.dortalio.pojo.Track;

import java.util.ArrayList;

public class FindTrackResponse extends BaseResponse {

    private ArrayList<Track> result;

    public ArrayList<Track> getResult() {
        return result;
    }

    public void setResult(ArrayList<Track> result) {
        this.result = result;
    }
}
