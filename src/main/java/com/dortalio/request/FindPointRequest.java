/*
 * Collects point search filters into one object that Gson turns into JSON: line, channel, Abc and
 * status ids, a Province/City/County triple, free search text, a CoreLON/CoreLAT pair, a
 * ModifiedOn value, and visit day and status for an employee. Every field is a String, so numbers
 * and coordinates travel as text exactly as set. The accessors are plain field reads and writes
 * with no cross-field checks.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindPointRequest extends BaseRequest {

    @SerializedName("Id")
    private String id;

    @SerializedName("LineId")
    private String lineId;
    @SerializedName("ChannelId")
    private String channelId;
    @SerializedName("AbcId")
    private String abcId;
    @SerializedName("StatusId")
    private String statusId;
    /**
     * The capitalized field names never reach the JSON because the annotation fixes the key, so
     * renaming these fields leaves the wire format unchanged as long as the annotation stays.
     */
    @SerializedName("Province")
    private String Province;
    @SerializedName("City")
    private String City;
    @SerializedName("County")
    private String County;
    @SerializedName("SearchText")
    private String searchText;
    /**
     * The coordinates are strings, so their precision and format are whatever the caller writes;
     * nothing here parses them or checks that both are set.
     */
    @SerializedName("CoreLON")
    private String coreLON;
    @SerializedName("CoreLAT")
    private String coreLAT;
    @SerializedName("ModifiedOn")
    private String modifiedOn;
    @SerializedName("VisitDay")
    private String visitDay;
    @SerializedName("VisitStatus")
    private String visitStatus;
    @SerializedName("EmployeeId")
    private String employeeId;

    public String getVisitDay() {
        return visitDay;
    }

    public void setVisitDay(String visitDay) {
        this.visitDay = visitDay;
    }

    public String getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(String visitStatus) {
        this.visitStatus = visitStatus;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getCoreLON() {
        return coreLON;
    }

    public void setCoreLON(String coreLON) {
        this.coreLON = coreLON;
    }

    public String getCoreLAT() {
        return coreLAT;
    }

    public void setCoreLAT(String coreLAT) {
        this.coreLAT = coreLAT;
    }


    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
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

    /**
     * These accessor names match the JSON keys, while the backing fields keep their capitalized
     * names.
     */
    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        this.Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        this.County = county;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getId() {
        return id;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setId(String id) {
        this.id = id;

    }
}
