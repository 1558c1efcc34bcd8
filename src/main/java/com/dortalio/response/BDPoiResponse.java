/*
 * Maps a JSON reply whose result object becomes BDPoiResult and whose status stays a string.
 * Unlike the other responses here, it has no base class.
 */
package com.dortalio.response;

import com.google.gson.annotations.SerializedName;
import com.dortalio.pojo.BDPoiResult;

public class BDPoiResponse{
    /**
     * These fields are package-private, so classes in this package can read them without the
     * accessors.
     */
    @SerializedName("result")
    BDPoiResult bdPoiResult;
    @SerializedName("status")
    String status;

    public BDPoiResult getBdPoiResult() {
        return bdPoiResult;
    }

    public void setBdPoiResult(BDPoiResult bdPoiResult) {
        this.bdPoiResult = bdPoiResult;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
