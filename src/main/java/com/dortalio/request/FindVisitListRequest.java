/*
 * Gathers visit-list filters into one object that Gson serializes under the annotated keys: Abc,
 * channel and status ids, a Province/City/County location, a DocDate, a point id, free search text
 * and a SpanMin/SpanMax pair. All values are strings copied in and out unchanged, so parsing,
 * defaults and which filters may stay empty are left to the caller and the receiving side.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindVisitListRequest extends BaseRequest {
    @SerializedName("AbcId")
    private String abcId;
    @SerializedName("ChannelId")
    private String channelId;
    /**
     * Unlike FindPointRequest, these location fields have lower-case names, but the annotations
     * still produce the same County, City and Province keys.
     */
    @SerializedName("County")
    private String county;
    @SerializedName("City")
    private String city;
    @SerializedName("Province")
    private String province;
    @SerializedName("DocDate")
    private String docDate;
    @SerializedName("SearchText")
    private String searchText;
    @SerializedName("StatusId")
    private String statusId;
    @SerializedName("PointId")
    private String pointId;
    /**
     * SpanMin and SpanMax are separate strings with no ordering check, and the class does not
     * relate them to DocDate.
     */
    @SerializedName("SpanMin")
    private String spanMin;
    @SerializedName("SpanMax")
    private String spanMax;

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

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAbcId() {
        return abcId;
    }

    public void setAbcId(String abcId) {
        this.abcId = abcId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getSpanMin() {
        return spanMin;
    }

    public void setSpanMin(String spanMin) {
        this.spanMin = spanMin;
    }

    public String getSpanMax() {
        return spanMax;
    }

    public void setSpanMax(String spanMax) {
        this.spanMax = spanMax;
    }
}
