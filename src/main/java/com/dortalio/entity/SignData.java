/*
 * Holds one sign record as a flat set of Strings. A combined address and coordinates sit alongside
 * separate Baidu and Gaode addresses, Gaode coordinates and both radii, together with
 * administrative area, device details, type, time and status. There is only the implicit
 * no-argument constructor, so every field starts null and is filled one setter at a time. Nothing
 * here converts, validates or relates the fields to each other.
 */
package com.dortalio.entity;

public class SignData {
    /**
     * address stands apart from baiduAddr and gaodeAddr; setting either provider address does not
     * fill it.
     */
    private String address;
    private String baiduAddr;
    private String gaodeAddr;
    private String signType;
    private String time;
    private String employId;
    private String mobileModel;
    private String model;
    /**
     * Province, city and county form a single set here, not split by provider as in
     * CurrentLocation.
     */
    private String province;
    private String city;
    private String county;
    /**
     * Coordinates are text, so they keep whatever formatting the caller supplied and must be
     * parsed before any distance or comparison work.
     */
    private String latitude;
    private String longitude;
    /**
     * The Gaode pair has its own fields, with uppercase LAT and LON, in addition to latitude and
     * longitude.
     */
    private String gaodeLAT;
    private String gaodeLON;
    private String status;
    private String v;
    private String stay;
    /**
     * No constructor sets id, so it remains null until setId runs.
     */
    private String id;
    private String simModel;
    private String isEqual;
    private String inOut;

    /**
     * The radii are Strings here while CurrentLocation holds them as floats, so moving a value
     * between the two needs an explicit conversion; a radius never set there becomes "0.0" through
     * String.valueOf.
     */
    private String gdRadius;
    private String bdRadius;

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

    public String getGaodeLON() {
        return gaodeLON;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public String getBdRadius() {
        return bdRadius;
    }

    public void setBdRadius(String bdRadius) {
        this.bdRadius = bdRadius;
    }

    public String getGdRadius() {
        return gdRadius;
    }

    public void setGdRadius(String gdRadius) {
        this.gdRadius = gdRadius;
    }

    public void setGaodeLON(String gaodeLON) {
        this.gaodeLON = gaodeLON;
    }

    public String getGaodeLAT() {
        return gaodeLAT;
    }

    public void setGaodeLAT(String gaodeLAT) {
        this.gaodeLAT = gaodeLAT;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getV() {
        return v;
    }

    public String getIsEqual() {
        return isEqual;
    }

    public void setIsEqual(String isEqual) {
        this.isEqual = isEqual;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getEmployId() {
        return employId;
    }

    public void setEmployId(String employId) {
        this.employId = employId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBaiduAddr() {
        return baiduAddr;
    }

    public void setBaiduAddr(String baiduAddr) {
        this.baiduAddr = baiduAddr;
    }

    public String getGaodeAddr() {
        return gaodeAddr;
    }

    public void setGaodeAddr(String gaodeAddr) {
        this.gaodeAddr = gaodeAddr;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getSimModel() {
        return simModel;
    }

    public void setSimModel(String simModel) {
        this.simModel = simModel;
    }

}
