/*
 * Carries point and visit identifiers plus a picture type as a request body that Gson serializes,
 * with each annotated field written under its quoted JSON key.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindAllImageRequest extends BaseRequest {

    @SerializedName("PointId")
    private String pointId;
    @SerializedName("VisitId")
    private String visitId;
    private String pictureTypeId;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getPictureTypeId() {
        return pictureTypeId;
    }

    public void setPictureTypeId(String pictureTypeId) {
        this.pictureTypeId = pictureTypeId;
    }
}
