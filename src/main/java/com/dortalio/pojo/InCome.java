/*
 * Carries one point's money figures for an employee, parsed from JSON: order, agent, init, ar,
 * cash and lost money, alongside the point id and point name. Every field is a public String, so
 * Gson stores a JSON number as its text, and nothing here sums, rounds or validates the values. A
 * missing key leaves its field null.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class InCome {
	@SerializedName("Employee")
	public String employee;
	@SerializedName("PointId")
	public String pointId;
	@SerializedName("Point")
	public String point;
	@SerializedName("OrderMoney")
	public  String orderMoney;
	@SerializedName("AgentMoney")
	public String agentMoney;
	@SerializedName("InitMoney")
	public String initMoney;
	
	@SerializedName("ArMoney")
	public String arMoney;
	
	@SerializedName("CashMoney")
	public String cashMoney;

	@SerializedName("LostMoney")
	public String lostMoney;
	/**
	 * The getters and setters wrap the public fields, and both paths use the same storage, so a
	 * direct field write is visible through the getter.
	 */
	public String getEmployee() {
		return employee;
	}
	public void setEmployee(String employee) {
		this.employee = employee;
	}
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getOrderMoney() {
		return orderMoney;
	}
	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}
	public String getAgentMoney() {
		return agentMoney;
	}
	public void setAgentMoney(String agentMoney) {
		this.agentMoney = agentMoney;
	}
	public String getInitMoney() {
		return initMoney;
	}
	public void setInitMoney(String initMoney) {
		this.initMoney = initMoney;
	}
	public String getArMoney() {
		return arMoney;
	}
	public void setArMoney(String arMoney) {
		this.arMoney = arMoney;
	}
	public String getCashMoney() {
		return cashMoney;
	}
	public void setCashMoney(String cashMoney) {
		this.cashMoney = cashMoney;
	}
	public String getLostMoney() {
		return lostMoney;
	}
	public void setLostMoney(String lostMoney) {
		this.lostMoney = lostMoney;
	}

}
