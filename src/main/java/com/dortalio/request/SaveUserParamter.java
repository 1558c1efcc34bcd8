/*
 * Wraps a single IsMark value, which Gson sends as a JSON string under that key when it serializes
 * the request.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class SaveUserParamter extends BaseRequest {
    @SerializedName("IsMark")
    private String isMark;

    public String getIsMark() {
        return isMark;
    }

    public void setIsMark(String isMark) {
        this.isMark = isMark;
    }
}
