/*
 * Carries one visit record as a flat JSON body: each field is bound by its Gson SerializedName
 * annotation to a fixed capitalized key, and the accessors only read and write those fields. Every
 * scalar value is a string, and the two collections are a list of SingleVisitInfo under the key
 * Item and a list of Image under the key Image. FindVisitResponse and FindVisitListResponse also
 * use this class as their payload type, so one key mapping serves both sending a visit and reading
 * visits back. No accessor validates, converts or copies anything, so callers must build each
 * value in the format the server expects.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;
import com.dortalio.pojo.Image;
import com.dortalio.pojo.SingleVisitInfo;

import java.util.List;

public class SaveVisitRequest extends BaseRequest {

    /**
     * Gson matches JSON keys to fields through these annotations, not through the Java field
     * names, so renaming a field leaves the JSON unchanged, while editing an annotation value
     * changes the key on the wire.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("CreatedOn")
    private String createdOn;
    @SerializedName("VisitType")
    private String visitType;
    @SerializedName("VisitTypeId")
    private String visitTypeId;
    /**
     * Dates are kept as plain strings, and nothing here parses or checks them, so the text is sent
     * exactly as the caller formatted it.
     */
    @SerializedName("DocDate")
    private String docDate;
    @SerializedName("Description")
    private String description;
    @SerializedName("NextPlan")
    private String nextPlan;
    @SerializedName("NextDate")
    private String nextDate;
    @SerializedName("Address")
    private String address;
    @SerializedName("PointId")
    private String pointId;
    @SerializedName("Point")
    private String point;
    @SerializedName("LinkPerson")
    private String linkPerson;
    @SerializedName("TelePhone")
    private String telePhone;
    @SerializedName("EmployeeId")
    private String employeeId;
    @SerializedName("Employee")
    private String employee;
    @SerializedName("Org")
    private String org;
    @SerializedName("OrgFullName")
    private String orgFullName;
    /**
     * The key is the singular Item although it carries a whole list, and each SingleVisitInfo
     * becomes one array element. Under Gson's default settings a null list is left out of the
     * output.
     */
    @SerializedName("Item")
    private List<SingleVisitInfo> items;
    @SerializedName("Image")
    private List<Image> images;
    /**
     * Longitude and latitude travel as strings under the uppercase keys LON and LAT, so the caller
     * chooses the number format and precision.
     */
    @SerializedName("LON")
    private String longitude;
    @SerializedName("LAT")
    private String latitude;
    @SerializedName("Province")
    private String province;
    @SerializedName("City")
    private String city;
    @SerializedName("County")
    private String county;
    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this request.
     */
    public List<Image> getImages() {
        return images;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list reach the
     * serialized body.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * These fields sit after the image accessors but are serialized like every other annotated
     * field, because Java allows field declarations anywhere in the class body.
     */
    @SerializedName("EnterDate")
    private String enterDate;

    @SerializedName("LeaveDate")
    private String leaveDate;

    @SerializedName("LeaveAddr")
    private String leaveAddr;
    @SerializedName("PointAddr")
    private String pointAddr;
    @SerializedName("InOutDate")
    private String inOutDate;
    /**
     * SpanTime is stored as given, and no method here derives it from the enter and leave dates.
     */
    @SerializedName("SpanTime")
    private String spanTime;

    @SerializedName("CustStatusId")
    private String custStatusId;
    public String getEnterDate() {
        return enterDate;
    }

    public void setEnterDate(String enterDate) {
        this.enterDate = enterDate;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getInOutDate() {
        return inOutDate;
    }

    public String getLeaveAddr() {
        return leaveAddr;
    }

    public void setLeaveAddr(String leaveAddr) {
        this.leaveAddr = leaveAddr;
    }

    public String getPointAddr() {
        return pointAddr;
    }

    public void setPointAddr(String pointAddr) {
        this.pointAddr = pointAddr;
    }

    public void setInOutDate(String inOutDate) {
        this.inOutDate = inOutDate;
    }

    public String getSpanTime() {
        return spanTime;
    }

    public String getCustStatusId() {
        return custStatusId;
    }

    public void setCustStatusId(String custStatusId) {
        this.custStatusId = custStatusId;
    }

    public void setSpanTime(String spanTime) {
        this.spanTime = spanTime;
    }


    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }



    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public String getLinkPerson() {
        return linkPerson;
    }

    public void setLinkPerson(String linkPerson) {
        this.linkPerson = linkPerson;
    }

    public List<SingleVisitInfo> getItems() {
        return items;
    }

    /**
     * Like setImages, this stores the reference without copying, and it accepts null.
     */
    public void setItems(List<SingleVisitInfo> items) {
        this.items = items;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getOrgFullName() {
        return orgFullName;
    }

    public void setOrgFullName(String orgFullName) {
        this.orgFullName = orgFullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getNextPlan() {
        return nextPlan;
    }

    public void setNextPlan(String nextPlan) {
        this.nextPlan = nextPlan;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The accessor names follow the JSON keys LON and LAT rather than the field names. Gson reads
     * the fields directly, so these names do not affect serialization.
     */
    public String getlON() {
        return longitude;
    }

    public void setlON(String longitude) {
        this.longitude = longitude;
    }

    public String getlAT() {
        return latitude;
    }

    public void setlAT(String latitude) {
        this.latitude = latitude;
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


}
