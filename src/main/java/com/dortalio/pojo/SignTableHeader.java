/*
 * Holds one employee's name and full organisation name together with that employee's Sign entries,
 * as Gson maps them from JSON.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignTableHeader {

    @SerializedName("Employee")
    private String employee;

    @SerializedName("OrgFullName")
    private String orgFullName;

    /**
     * The Sign key fills this list; it stays null, not empty, when the key is absent.
     */
    @SerializedName("Sign")
    private List<SignTableInfo> signList;

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getOrgFullName() {
        return orgFullName;
    }

    public void setOrgFullName(String orgFullName) {
        this.orgFullName = orgFullName;
    }

    public List<SignTableInfo> getSignList() {
        return signList;
    }

    public void setSignList(List<SignTableInfo> signList) {
        this.signList = signList;
    }
}
