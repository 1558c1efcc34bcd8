/*
 * Pairs a visited point's name with its visit date, both kept as unparsed Strings and set together
 * by the constructor.
 */
package com.dortalio.entity;

public class EmployeeVisitData {
    private String pointName;
    private String visitDate;

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    /**
     * There is no no-argument constructor, so an instance needs both values up front.
     */
    public EmployeeVisitData(String pointName, String visitDate) {
        this.pointName = pointName;
        this.visitDate= visitDate;
    }
}
