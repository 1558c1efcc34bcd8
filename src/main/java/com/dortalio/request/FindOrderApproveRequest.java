/*
 * Carries the point, Auth and search-text filters for an order approval query, serialized by Gson
 * under the key in each annotation.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindOrderApproveRequest extends BaseRequest {
    @SerializedName("PointId")
    private String pointId;
    /**
     * Auth is sent as a plain string; this class applies no encoding or validation to it.
     */
    @SerializedName("Auth")
    private String auth;
    @SerializedName("SearchText")
    private String searchText;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }
}
