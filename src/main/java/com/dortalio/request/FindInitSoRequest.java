/*
 * Bundles a point id, search text, category id and a LastPointId into a Gson request body. The
 * getters and setters only copy references, so whatever the caller sets, null included, is what
 * gets serialized.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindInitSoRequest extends BaseRequest {
    @SerializedName("PointId")
    private String pointId;
    @SerializedName("SearchText")
    private String searchText;
    /**
     * LastPointId is a separate key beside PointId, and this class does not tie the two together.
     */
    @SerializedName("LastPointId")
    private String lastPointId;
    @SerializedName("CategoryId")
    private String categoryId;

    public String getLastPointId() {
        return lastPointId;
    }

    public void setLastPointId(String lastPointId) {
        this.lastPointId = lastPointId;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
