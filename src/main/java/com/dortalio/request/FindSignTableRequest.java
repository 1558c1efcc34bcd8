/*
 * Sends a search text and a DocDateMin/DocDateMax pair as a Gson request body, with no checks on
 * the values set.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindSignTableRequest extends BaseRequest {

    /**
     * The two bounds are independent strings; nothing here ensures that Min is not after Max or
     * that either one is set.
     */
    @SerializedName("DocDateMin")
    private String docDateMin;
    @SerializedName("DocDateMax")
    private String docDateMax;
    @SerializedName("SearchText")
    private String searchText;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getDocDateMin() {
        return docDateMin;
    }

    public void setDocDateMin(String docDateMin) {
        this.docDateMin = docDateMin;
    }

    public String getDocDateMax() {
        return docDateMax;
    }

    public void setDocDateMax(String docDateMax) {
        this.docDateMax = docDateMax;
    }
}
