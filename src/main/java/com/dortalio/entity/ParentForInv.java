/*
 * Represents one order row for a list screen. Gson fills the data fields from the JSON keys
 * DocDate, Id, TotalMoney and Status, and the values are stored as given, without parsing. The
 * object also holds references to two child-list adapters, which callers set and read.
 */
package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;
import com.dortalio.kqtong.collecting.adapter.InvLookSonListViewAdapter;
import com.dortalio.kqtong.collecting.adapter.SoLookSonListViewAdapter;

public class ParentForInv {

    /**
     * date : 2015/1/26 0:00:00
     * id : PRO010726
     * totalMoney : 1205.06
     * orderStatus : 已审核
     * SoLookSonListViewAdapter adapter
     */
    public SoLookSonListViewAdapter getSoLookSonListViewAdapter() {
        return soLookSonListViewAdapter;
    }

    public void setSoLookSonListViewAdapter(SoLookSonListViewAdapter soLookSonListViewAdapter) {
        this.soLookSonListViewAdapter = soLookSonListViewAdapter;
    }


    public InvLookSonListViewAdapter getInvLookSonListViewAdapter() {
        return invLookSonListViewAdapter;
    }

    public void setInvLookSonListViewAdapter(InvLookSonListViewAdapter invLookSonListViewAdapter) {
        this.invLookSonListViewAdapter = invLookSonListViewAdapter;
    }

    /**
     * Neither constructor fills the adapters, so they stay null until a setter runs.
     */
    private InvLookSonListViewAdapter invLookSonListViewAdapter;
    private SoLookSonListViewAdapter soLookSonListViewAdapter;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * status starts as "0" and is separate from orderStatus, which holds the Status value from the
     * JSON; changing one never changes the other.
     */
    private String status="0";
    @SerializedName("DocDate")
    private String date;
    @SerializedName("Id")
    private String id;
    @SerializedName("TotalMoney")
    private String totalMoney;
    @SerializedName("Status")
    private String orderStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The two-argument form leaves totalMoney and orderStatus null; both constructors take id
     * first and the date second, the opposite of the field order.
     */
    public ParentForInv(String id, String docDate) {
        this.date = docDate;
        this.id = id;
    }

    public ParentForInv(String id, String date, String money, String sta) {
        this.date = date;
        this.id = id;
        this.totalMoney = money;
        this.orderStatus = sta;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }
}
