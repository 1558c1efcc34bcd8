/*
 * Describes a line with its id, name, code, integer version, visit sequence and mode, plus a
 * LinePoint list under the "Point" key. Because the class extends BaseRequest, Gson also reads and
 * writes any fields that superclass declares.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.request.BaseRequest;

import java.util.List;

public class LineSchedule extends BaseRequest {
    @SerializedName("Id")
    String id;
    @SerializedName("Name")
    String name;
    @SerializedName("Code")
    String code;
    /**
     * An int, so a missing "Ver" key leaves 0 rather than null.
     */
    @SerializedName("Ver")
    int ver;
    /**
     * The keys "Seq", "ModeId" and "Mode" differ from the field names visitSeq, visitType and
     * visitTypeName, so only the annotation strings tie these fields to the data.
     */
    @SerializedName("Seq")
    String visitSeq;
    @SerializedName("ModeId")
    String visitType;
    @SerializedName("Mode")
    String visitTypeName;

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public boolean isCanDelete() {
        return isCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        isCanDelete = canDelete;
    }

    /**
     * This field is unannotated, so Gson uses the key "isCanDelete" and it defaults to false. Its
     * accessors isCanDelete and setCanDelete form a bean property named canDelete, which is not
     * the name Gson uses.
     */
    boolean isCanDelete;
    public String getVisitTypeName() {
        return visitTypeName;
    }

    public void setVisitTypeName(String visitTypeName) {
        this.visitTypeName = visitTypeName;
    }

    public String getVisitSeq() {
        return visitSeq;
    }

    public void setVisitSeq(String visitSeq) {
        this.visitSeq = visitSeq;
    }

    public List<LinePoint> getLinePointList() {
        return linePointList;
    }

    public void setLinePointList(List<LinePoint> linePointList) {
        this.linePointList = linePointList;
    }

    @SerializedName("Point")
    List<LinePoint> linePointList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

}
