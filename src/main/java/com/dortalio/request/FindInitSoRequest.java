package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

/**
 * Every filter is a nullable String. Unset filters are left out of the JSON.
 */
public class FindInitSoRequest extends BaseRequest {
    @SerializedName("PointId")
    private String pointId;
    @SerializedName("SearchText")
    private String searchText;
    /**
     * The field is named oldPointId but is sent as "LastPointId". The accessors follow the field
     * name and the JSON follows the annotation.
     */
    @SerializedName("LastPointId")
    private String oldPointId;
    @SerializedName("CategoryId")
    private String categoryId;

    public String getOldPointId() {
        return oldPointId;
    }

    public void setOldPointId(String oldPointId) {
        this.oldPointId = oldPointId;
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
