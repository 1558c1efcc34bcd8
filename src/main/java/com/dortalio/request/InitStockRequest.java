/*
 * Carries a document date, point id, category id and search text as a Gson request body; each
 * field is a String passed through its getter and setter unchanged.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class InitStockRequest extends BaseRequest {
    /**
     * DocDate is plain text with no format applied here, so the caller must supply it in whatever
     * form the receiving side expects.
     */
    @SerializedName("DocDate")
    private String docDate;
    @SerializedName("PointId")
    private String pointId;
    @SerializedName("SearchText")
    private String searchText;
    @SerializedName("CategoryId")
    private String categoryId;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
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
