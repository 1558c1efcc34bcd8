/*
 * Assembles a check document for saving. It holds identifiers with their display names (check
 * project, point, employee, organisation), a duty person, info text, score and status, an address
 * with LON/LAT and Province/City/County, a Dot list under Lines and an Image list under Image.
 * Gson serializes the whole object, nested lists included, under the annotated keys. Setters store
 * the given list references, so later changes the caller makes to a list show up when the request
 * is serialized.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;
import com.dortalio.pojo.Dot;
import com.dortalio.pojo.Image;

import java.util.List;

public class SaveCheckDocRequest extends BaseRequest {
    /**
     * Id is passed through exactly as set; this class does not tell null, empty and existing
     * values apart.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("EmployeeId")
    private String employeeId;
    @SerializedName("DocDate")
    private String docDate;
    /**
     * Id fields come paired with name fields (CheckProjId with CheckProj, PointId with Point);
     * each is set on its own, and nothing keeps a pair consistent.
     */
    @SerializedName("CheckProjId")
    private String checkProjId;
    @SerializedName("CheckProj")
    private String checkProj;
    @SerializedName("PointId")
    private String pointId;
    @SerializedName("Point")
    private String point;
    @SerializedName("Employee")
    private String employee;
    @SerializedName("OrgFullName")
    private String orgFullName;
    /**
     * OrgFullName and Org are two separate keys, and the class derives neither one from the other.
     */
    @SerializedName("Org")
    private String org;
    @SerializedName("DutyPerson")
    private String dutyPerson;
    @SerializedName("Info")
    private String info;
    /**
     * Score is text, so Gson sends it as a JSON string rather than a number.
     */
    @SerializedName("Score")
    private String score;
    /**
     * The JSON key is StautsName exactly as written; changing the annotation changes what the
     * receiving side reads.
     */
    @SerializedName("StautsName")
    private String stautsName;
    @SerializedName("StatusValue")
    private String statusValue;
    @SerializedName("Address")
    private String address;
    /**
     * The fields lON and lAT keep a lower-case first letter, which is why the accessors are named
     * getlON/setlON; the JSON keys come from the annotations.
     */
    @SerializedName("LON")
    private String lON;
    @SerializedName("LAT")
    private String lAT;
    /**
     * These capitalized field names do not affect the JSON keys, which the annotations fix.
     */
    @SerializedName("Province")
    private String Province;
    @SerializedName("City")
    private String City;
    @SerializedName("County")
    private String County;
    /**
     * The Dot list goes out under the key Lines. Under Gson's default settings a null list is left
     * out, while an empty list is written as [].
     */
    @SerializedName("Lines")
    private List<Dot> lines;
    /**
     * The key is Image in the singular even though the field holds a list.
     */
    @SerializedName("Image")
    private List<Image> images;

    public String getId() {
        return id;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public List<Dot> getLines() {
        return lines;
    }

    public void setLines(List<Dot> lines) {
        this.lines = lines;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getCheckProjId() {
        return checkProjId;
    }

    public void setCheckProjId(String checkProjId) {
        this.checkProjId = checkProjId;
    }

    public String getCheckProj() {
        return checkProj;
    }

    public void setCheckProj(String checkProj) {
        this.checkProj = checkProj;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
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

    public String getDutyPerson() {
        return dutyPerson;
    }

    public void setDutyPerson(String dutyPerson) {
        this.dutyPerson = dutyPerson;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStautsName() {
        return stautsName;
    }

    public void setStautsName(String stautsName) {
        this.stautsName = stautsName;
    }

    public String getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(String statusValue) {
        this.statusValue = statusValue;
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
}
