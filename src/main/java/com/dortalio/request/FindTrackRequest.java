/*
 * Bundles employee, document date, search text, a sign type and an IsCurrent value for Gson to
 * serialize under the annotated keys. The accessors copy references both ways without validation.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindTrackRequest extends BaseRequest {
    @SerializedName("EmployeeId")
    private String employeeId;
    @SerializedName("DocDate")
    private String docDate;
    /**
     * IsCurrent is typed String, so Gson writes it as a JSON string rather than a boolean, and the
     * caller decides which values are used.
     */
    @SerializedName("IsCurrent")
    private String isCurrent;
    @SerializedName("SearchText")
    private String searchText;
    @SerializedName("SignType")
    private String signType;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getDocDate() {
        return docDate;
    }

    public void setDocDate(String docDate) {
        this.docDate = docDate;
    }

    public String getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(String isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
