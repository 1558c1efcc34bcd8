/*
 * Holds one item parsed from JSON: text fields for read, cc, receiver, status and type, plus
 * nested Reply, RcvReply, Flex and Image data, all mapped by Gson from capitalized keys. Every
 * scalar field is a String, so flags such as isRead or isCcMe and counts such as ReadCount stay as
 * the text received. The no-arg constructor serves Gson and code that fills fields through
 * setters. The four-argument constructor builds a partial item with only the read info, employee,
 * status and creation time set.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.entity.Flex;
import com.dortalio.entity.RcvReply;
import com.dortalio.entity.Reply;

import java.util.List;

public class Dynamic {
    @SerializedName("IsAlarm")
    private String isAlarm;
    @SerializedName("RcvInfo")
    private String rcvInfo;
    @SerializedName("Id")
    private String id;
    @SerializedName("EmployeeId")
    private String employeeId;
    @SerializedName("ReadInfo")
    private String ReadInfo;
    /**
     * The blank line between annotation and field does not detach the annotation: "IsCcMe" still
     * maps to isCcMe, and the same holds for the fields below.
     */
    @SerializedName("IsCcMe")

    private String isCcMe;
    @SerializedName("CcInfo")

    private String CcInfo;
    @SerializedName("ReadCount")

    private String ReadCount;
    @SerializedName("TaskInfo")

    private String TaskInfo;
    @SerializedName("Employee")

    private String Employee;
    @SerializedName("CreatedOn")

    private String createdOn;
    @SerializedName("RcvPsn")

    private String RcvPsn;
    @SerializedName("Status")

    private String Status;
    @SerializedName("SourceId")

    private String SourceId;
    @SerializedName("TypeCode")

    private String TypeCode;
    @SerializedName("IsRead")

    private String isRead;
    @SerializedName("DocType")
    private String docType;
    @SerializedName("StatusCode")
    private String statusCode;
    /**
     * "StatusCode2" is a separate key from "StatusCode". Every annotation name must stay unique
     * within the class, because Gson rejects a class that declares two fields with the same JSON
     * name.
     */
    @SerializedName("StatusCode2")
    private String statusCode2;
    @SerializedName("Reply")
    private List<Reply> reply;
    @SerializedName("RcvReply")
    private RcvReply rcvReply;
    @SerializedName("Flex")
    private List<Flex> flexs;

    /**
     * Declaring the four-argument constructor removes Java's implicit no-arg one, so this explicit
     * constructor keeps new Dynamic() and Gson's constructor-based creation working.
     */
    public Dynamic() {
        super();
    }


    public String getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;
    }

    public String getRcvInfo() {
        return rcvInfo;
    }

    public void setRcvInfo(String rcvInfo) {
        this.rcvInfo = rcvInfo;
    }

    /**
     * Sets only these four fields, and every other field, including the lists, stays null, so code
     * reading replies or images from such an instance must expect null. The capitalized fields are
     * assigned without "this." because their names differ from the lowercase parameters. createdOn
     * shares its name with the parameter and needs "this." to avoid assigning the parameter to
     * itself.
     */
    public Dynamic(String readInfo, String employee, String status, String createdOn) {
        ReadInfo = readInfo;
        Employee = employee;
        Status = status;
        this.createdOn = createdOn;
    }

    public String getTaskInfo() {
        return TaskInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRcvPsnId() {
        return rcvPsnId;
    }

    public void setRcvPsnId(String rcvPsnId) {
        this.rcvPsnId = rcvPsnId;
    }

    /**
     * This field is declared after its accessors, which Java permits, and Gson maps it from
     * "RcvPsnId" whatever its position.
     */
    @SerializedName("RcvPsnId")
    private String rcvPsnId;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getIsCcMe() {
        return isCcMe;
    }

    public void setIsCcMe(String isCcMe) {
        this.isCcMe = isCcMe;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getStatusCode2() {
        return statusCode2;
    }

    public void setStatusCode2(String statusCode2) {
        this.statusCode2 = statusCode2;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public List<Image> getImage() {
        return image;
    }

    public void setImage(List<Image> image) {
        this.image = image;
    }

    @SerializedName("Image")
    private List<Image> image;

    public void setTaskInfo(String taskInfo) {
        TaskInfo = taskInfo;
    }

    public String getReadCount() {
        return ReadCount;
    }

    public void setReadCount(String readCount) {
        ReadCount = readCount;
    }

    public String getReadInfo() {
        return ReadInfo;
    }

    public void setReadInfo(String readInfo) {
        ReadInfo = readInfo;
    }

    public String getCcInfo() {
        return CcInfo;
    }

    public void setCcInfo(String ccInfo) {
        CcInfo = ccInfo;
    }

    public String getSourceId() {
        return SourceId;
    }

    public void setSourceId(String sourceId) {
        SourceId = sourceId;
    }

    public String getTypeCode() {
        return TypeCode;
    }

    public void setTypeCode(String typeCode) {
        TypeCode = typeCode;
    }

    public String getRcvPsn() {
        return RcvPsn;
    }

    public void setRcvPsn(String rcvPsn) {
        RcvPsn = rcvPsn;
    }

    public String getEmployee() {
        return Employee;
    }

    public void setEmployee(String employee) {
        Employee = employee;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public RcvReply getRcvReply() {
        return rcvReply;
    }

    public void setRcvReply(RcvReply rcvReply) {
        this.rcvReply = rcvReply;
    }

    public List<Reply> getReply() {
        return reply;

    }

    public void setReply(List<Reply> reply) {
        this.reply = reply;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

}
