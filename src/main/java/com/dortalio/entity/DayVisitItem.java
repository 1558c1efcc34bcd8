/*
 * Holds one employee's visit counts for a day, filled at construction through the six-argument
 * constructor and afterwards read or changed with setters.
 */
package com.dortalio.entity;

public class DayVisitItem {


    /**
     * employId : 126
     * addNumber : 12
     * dealNumber : 12
     * visitNumber : 1
     * losenumber : 9
     */
    private String employId;
    private String employName;
    /**
     * Every count is kept as a String, so callers must parse it before adding or comparing; sorted
     * as text, "12" comes before "9".
     */
    private String addNumber;
    private String dealNumber;
    private String visitNumber;
    private String losenumber;

    /**
     * All six parameters are Strings, so a call with the wrong order compiles and silently swaps
     * values; the order is id, name, then the add, deal, visit and lose counts.
     */
    public DayVisitItem(String employId, String employName, String addNumber, String dealNumber, String visitNumber, String losenumber) {
        this.employId = employId;
        this.employName = employName;
        this.addNumber = addNumber;
        this.dealNumber = dealNumber;
        this.visitNumber = visitNumber;
        this.losenumber = losenumber;
    }
    public String getEmployId() {
        return employId;
    }

    public void setEmployId(String employId) {
        this.employId = employId;
    }

    public String getEmployName() {
        return employName;
    }

    public void setEmployName(String employName) {
        this.employName = employName;
    }

    public String getAddNumber() {
        return addNumber;
    }

    public void setAddNumber(String addNumber) {
        this.addNumber = addNumber;
    }

    public String getDealNumber() {
        return dealNumber;
    }

    public void setDealNumber(String dealNumber) {
        this.dealNumber = dealNumber;
    }

    public String getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(String visitNumber) {
        this.visitNumber = visitNumber;
    }

    public String getLosenumber() {
        return losenumber;
    }

    public void setLosenumber(String losenumber) {
        this.losenumber = losenumber;
    }

}
