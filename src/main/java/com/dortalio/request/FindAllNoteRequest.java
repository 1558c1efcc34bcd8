/*
 * Holds note query filters (employee, document date, search text, document type, id and a second
 * date). Gson sends each one as a string under its PascalCase JSON key. Nothing here parses or
 * checks the values, so the caller and the receiving service decide date formats and which filters
 * may be left unset.
 */
package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindAllNoteRequest extends BaseRequest {
    @SerializedName("EmployeeId")
    private String employeeId;
    @SerializedName("DocDate")
    private String docDate;
    @SerializedName("SearchText")
    private String searchText;
    @SerializedName("DocType")
    private String docType;
    @SerializedName("Id")
    private String id;
    /**
     * PreDate is separate from DocDate; both are plain strings, and this class never compares one
     * with the other.
     */
    @SerializedName("PreDate")
    private String preDate;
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

    public String getSearchText() {
        return searchText;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreDate() {
        return preDate;
    }

    public void setPreDate(String preDate) {
        this.preDate = preDate;
    }
}
