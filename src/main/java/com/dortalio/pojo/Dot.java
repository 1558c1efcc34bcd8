/*
 * Models a node of a nested structure parsed from JSON, with identifiers, labels, a score, flags
 * kept as strings, and attached Image and OpcEnum lists. The "Dot" key holds a list of child Dots
 * of the same type, so trees of any depth map onto it. Gson fills the annotated fields from their
 * capitalized keys, while itemId, form and isShowForm have no annotation and are keyed by their
 * own field names. The class is also Serializable, so a whole tree can pass through Java object
 * streams.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding, removing
 * or retyping members changes it and stops earlier serialized Dots from being read back.
 */
public class Dot implements Serializable{
    @SerializedName("DotId")
    private String dotId;
    @SerializedName("InputMode")
    private String inputMode;
    @SerializedName("Category")
    private String category;
    @SerializedName("CategoryId")
    private String categoryId;
    @SerializedName("ParentNode")
    private String parentNode;

    public String getItemId() {
        return itemId;
    }

    public String getDotId() {
        return dotId;
    }

    public void setDotId(String dotId) {
        this.dotId = dotId;
    }

    /**
     * This field is unannotated, so Gson uses "itemId" as its JSON key; its getter sits above and
     * its setter further down.
     */
    private String itemId;
    @SerializedName("ParentNodeId")
    private String parentNodeId;
    @SerializedName("CheckDotId")
    private String checkDotId;
    @SerializedName("SelectEnum")
    private String selectEnum;
    @SerializedName("SelectEnumId")
    private String selectEnumId;
    @SerializedName("DotName")
    private String name;
    @SerializedName("Info")
    private String info;
    @SerializedName("CheckDot")
    private String checkDot;
    @SerializedName("Score")
    private String score;
    /**
     * Starts at "0" because Gson creates a Dot through the implicit no-arg constructor. The value
     * therefore survives whenever the JSON omits "IsOk", and a Dot built in code also holds "0"
     * until setIsOk is called.
     */
    @SerializedName("IsOk")
    private String isOk ="0";
    @SerializedName("Id")
    private String id;
    @SerializedName("IsPhoto")
    private String isPhoto;
    @SerializedName("Code")
    private String code;
    /**
     * Child nodes of the same type. Java serialization writes the whole subtree recursively, and
     * if an Image or OpcEnum in the lists below is not Serializable, writing throws
     * NotSerializableException.
     */
    @SerializedName("Dot")
    private List<Dot> dot;
    @SerializedName("IsNull")
    private String isNull;
    @SerializedName("Image")
    private List<Image> images;
    /**
     * The accessors are getiDecimal and setiDecimal, with a lowercase i that matches the field
     * name, while the JSON key is "IDecimal".
     */
    @SerializedName("IDecimal")
    private String iDecimal;
    /**
     * form and the isShowForm field further down carry no annotation, so Gson reads and writes
     * them under the keys "form" and "isShowForm".
     */
    private  String form;
    public String getIsNull() {
        return isNull;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getIsShowForm() {
        return isShowForm;
    }

    public void setIsShowForm(String isShowForm) {
        this.isShowForm = isShowForm;
    }

    private  String isShowForm;
    public String getIsPhoto() {
        return isPhoto;
    }

    public void setIsPhoto(String isPhoto) {
        this.isPhoto = isPhoto;
    }

    public String getSelectEnum() {
        return selectEnum;
    }

    public void setSelectEnum(String selectEnum) {
        this.selectEnum = selectEnum;
    }

    public void setIsNull(String isNull) {
        this.isNull = isNull;
    }

    public String getCategory() {
        return category;
    }

    public String getSelectEnumId() {
        return selectEnumId;
    }

    public void setSelectEnumId(String selectEnumId) {
        this.selectEnumId = selectEnumId;
    }

    public String getiDecimal() {
        return iDecimal;
    }

    public void setiDecimal(String iDecimal) {
        this.iDecimal = iDecimal;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getInputMode() {
        return inputMode;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public List<Dot> getDot() {
        return dot;
    }

    public void setDot(List<Dot> dot) {
        this.dot = dot;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }



    public String getCheckDotId() {
        return checkDotId;
    }

    public void setCheckDotId(String checkDotId) {
        this.checkDotId = checkDotId;
    }

    public String getCheckDot() {
        return checkDot;
    }

    public void setCheckDot(String checkDot) {
        this.checkDot = checkDot;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIsOk() {
        return isOk;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<OpcEnum> getEnums() {
        return enums;
    }

    public void setEnums(List<OpcEnum> enums) {
        this.enums = enums;
    }

    /**
     * This field is declared after its accessors, which Java allows. The key "ExtEnum" is
     * unrelated to the field name enums, so only the annotation string ties the field to the data.
     */
    @SerializedName("ExtEnum")
    private List<OpcEnum> enums;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentNodeId() {
        return parentNodeId;
    }

    public void setParentNodeId(String parentNodeId) {
        this.parentNodeId = parentNodeId;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }
}
