/*
 * Carries one row of per-employee trade figures read from JSON, with every field a String keyed by
 * its capitalized @SerializedName. Gson reads a JSON number into these String fields as its text,
 * so nothing here parses or rounds counts, amounts or rates. Any arithmetic on them must parse
 * them first and must handle null when a key is absent.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class DealTotalInfo {
    @SerializedName("EmployeeId")
	private String employeeId;
    /**
     * Because the field name starts with a capital letter, the setter assigns it without "this.";
     * Gson still maps it through the annotation, not the field name.
     */
    @SerializedName("Employee")
	private String Employee;
    @SerializedName("LinePoint")
	private String linePoint;
    /**
     * Public fields such as this one can be written directly as well as through their setter, and
     * Gson fills them the same way as the private ones.
     */
    @SerializedName("LinkPerson")
	public String linkPerson;
    @SerializedName("Point")
	private String point;
    @SerializedName("TradePoint")
	private String tradePoint;
    @SerializedName("TradeCount")
	private String tradeCount;
    @SerializedName("TradeAmount")
	private String tradeAmount;
    @SerializedName("TradeMoney")
	public String tradeMoney;
    @SerializedName("TradeRate")
	public String tradeRate;
    @SerializedName("VisitDay")
	public String visitDay;
	public String getEmployeeId() {
		return employeeId;
	}
	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
	public String getEmployee() {
		return Employee;
	}
	public void setEmployee(String employee) {
		Employee = employee;
	}
	public String getLinePoint() {
		return linePoint;
	}
	public void setLinePoint(String linePoint) {
		this.linePoint = linePoint;
	}
	public String getLinkPerson() {
		return linkPerson;
	}
	public void setLinkPerson(String linkPerson) {
		this.linkPerson = linkPerson;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getTradePoint() {
		return tradePoint;
	}
	public void setTradePoint(String tradePoint) {
		this.tradePoint = tradePoint;
	}
	public String getTradeCount() {
		return tradeCount;
	}
	public void setTradeCount(String tradeCount) {
		this.tradeCount = tradeCount;
	}
	public String getTradeAmount() {
		return tradeAmount;
	}
	public void setTradeAmount(String tradeAmount) {
		this.tradeAmount = tradeAmount;
	}
	public String getTradeMoney() {
		return tradeMoney;
	}
	public void setTradeMoney(String tradeMoney) {
		this.tradeMoney = tradeMoney;
	}
	public String getTradeRate() {
		return tradeRate;
	}
	public void setTradeRate(String tradeRate) {
		this.tradeRate = tradeRate;
	}
	public String getVisitDay() {
		return visitDay;
	}
	public void setVisitDay(String visitDay) {
		this.visitDay = visitDay;
	}


}
