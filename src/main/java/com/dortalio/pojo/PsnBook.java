/*
 * Groups three lists that Gson reads from one JSON object: Parent and Child entries as IdName
 * pairs and Employee entries as Contracts.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.entity.IdName;

import java.util.List;


public class PsnBook {
    @SerializedName("Parent")
    private List<IdName> parent;

    /**
     * The key is Employee but the field is employeeList; a missing key leaves the list null rather
     * than empty.
     */
    @SerializedName("Employee")
    private List<Contracts> employeeList;

    public List<IdName> getChild() {
        return child;
    }

    public void setChild(List<IdName> child) {
        this.child = child;
    }

    @SerializedName("Child")
    private List<IdName> child;

    public List<Contracts> getEmployeeList() {
        return employeeList;
    }

    public void setEmployeeList(List<Contracts> employeeList) {
        this.employeeList = employeeList;
    }

    public List<IdName> getParent() {
        return parent;
    }

    public void setParent(List<IdName> parent) {
        this.parent = parent;
    }
}
