/*
 * Models a point record in which Gson fills only id and seqNum, from "Id" and "SeqNum". lineId,
 * pointName, tel, linkperson and address carry no annotation and use their field names as JSON
 * keys. All fields are package-private, so classes in com.dortalio.pojo can reach them without the
 * accessors.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class LinePoint {
    @SerializedName("Id")
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }

    @SerializedName("SeqNum")
    String seqNum;
    String lineId;
    String pointName;

    public LinePoint(){}
    /**
     * Sets only pointName and leaves every other field null. Declaring this constructor removes
     * Java's implicit default, so the explicit no-arg constructor above is what keeps Gson able to
     * create instances.
     */
    public LinePoint(String pointName){
        this.pointName = pointName;
    }
    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getLinkperson() {
        return linkperson;
    }

    public void setLinkperson(String linkperson) {
        this.linkperson = linkperson;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    String tel;
    String linkperson;
    String address;
}
