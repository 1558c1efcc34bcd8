/*
 * Collects a visit entry for saving into one Gson request body: point and step ids, a Form string,
 * visit type, description, next plan and next date, an address with LON/LAT and
 * Province/City/County, and a list of Dot entries. The scalars are strings copied through their
 * accessors unchanged, and setDot keeps the caller's list reference rather than a copy.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;
import com.dortalio.pojo.Dot;

import java.util.List;

public class SaveVisitItemRequest extends BaseRequest {
    @SerializedName("PointId")
    private String pointId;
    /**
     * Several fields start with a capital letter, but each JSON key comes from its annotation, so
     * the field spelling never reaches the wire.
     */
    @SerializedName("StepId")
    private String StepId;
    @SerializedName("Form")
    private String Form;
    @SerializedName("VisitTypeId")
    private String VisitTypeId;
    @SerializedName("Description")
    private String Description;
    @SerializedName("NextPlan")
    private String NextPlan;
    /**
     * NextDate is plain text with no format check, and NextPlan and NextDate are set
     * independently.
     */
    @SerializedName("NextDate")
    private String NextDate;
    @SerializedName("Address")
    private String address;
    /**
     * lON and lAT keep their lower-case first letter, which gives the getlON/getlAT accessor
     * names, while the keys stay LON and LAT.
     */
    @SerializedName("LON")
    private String lON;
    @SerializedName("LAT")
    private String lAT;
    @SerializedName("Province")
    private String province;
    @SerializedName("City")
    private String city;
    @SerializedName("County")
    private String county;
    /**
     * The list is sent under the key Dot; with Gson's defaults a null list is omitted and an empty
     * one becomes [].
     */
    @SerializedName("Dot")
    private List<Dot> dot;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getStepId() {
        return StepId;
    }

    /**
     * No this qualifier is needed here because the parameter stepId differs in case from the field
     * StepId.
     */
    public void setStepId(String stepId) {
        StepId = stepId;
    }

    public String getForm() {
        return Form;
    }

    public void setForm(String form) {
        Form = form;
    }

    public String getVisitTypeId() {
        return VisitTypeId;
    }

    public void setVisitTypeId(String visitTypeId) {
        VisitTypeId = visitTypeId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getNextPlan() {
        return NextPlan;
    }

    public void setNextPlan(String nextPlan) {
        NextPlan = nextPlan;
    }

    public String getNextDate() {
        return NextDate;
    }

    public void setNextDate(String nextDate) {
        NextDate = nextDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getlON() {
        return lON;
    }

    public void setlON(String lON) {
        this.lON = lON;
    }

    public String getlAT() {
        return lAT;
    }

    public void setlAT(String lAT) {
        this.lAT = lAT;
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

    public List<Dot> getDot() {
        return dot;
    }

    public void setDot(List<Dot> dot) {
        this.dot = dot;
    }
}
