/*
 * Describes a menu entry as parsed by Gson: a code, a name, an icon address, an optional title and
 * a nested list of MenuGroup children. The extra constructors let code build entries without JSON.
 */
package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Menu {
    public Menu(String code, String name) {
        Code = code;
        Name = name;
    }

    public Menu(String code, String name, String url) {
        Code = code;
        Name = name;
        this.url = url;
    }

    /**
     * Gson can fill an instance through this empty constructor; every field then comes only from
     * the JSON.
     */
    public Menu() {
    }


    @SerializedName("Title")
    private String headTitle;
    @SerializedName("Code")
    private String Code;
    @SerializedName("Name")
    private String Name;

    @SerializedName("Menu")
    private List<MenuGroup> sonMenus;
    /**
     * The field named url is read from the JSON key Icon.
     */
    @SerializedName("Icon")
    private String url;

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<MenuGroup> getSonMenus() {
        return sonMenus;
    }

    public void setSonMenus(List<MenuGroup> sonMenus) {
        this.sonMenus = sonMenus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
