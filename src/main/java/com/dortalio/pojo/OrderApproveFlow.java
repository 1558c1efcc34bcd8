package com.dortalio.pojo;

import com.dortalio.entity.ProductForSo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderApproveFlow {

	@SerializedName("DocNo")
	private String docNo;
	@SerializedName("Point")
	private String point;
	@SerializedName("Sender")
	private String sender;
	@SerializedName("RcvPerson")
	private String rcvPerson;
	@SerializedName("RcvPhone")
	private String rcvPhone;
	@SerializedName("RcvAddress")
	private String rcvAddress;
	@SerializedName("TotalMoney")
	private String totalMoney;
	@SerializedName("DiscountMoney")
	private String discountMoney;
	@SerializedName("TradeMoney")
	private String tradeMoney;
	@SerializedName("Description")
	private String description;
	@SerializedName("Flow")
	private Flow flow;
	@SerializedName("FlowRely")
	private List<FlowRely> flowRely;
	@SerializedName("Lines")
	private List<ProductForSo> lines;

	public String getDocNo() {
		return docNo;
	}

	public String getPoint() {
		return point;
	}

	public String getSender() {
		return sender;
	}

	public String getRcvPerson() {
		return rcvPerson;
	}

	public String getRcvPhone() {
		return rcvPhone;
	}

	public String getRcvAddress() {
		return rcvAddress;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getDiscountMoney() {
		return discountMoney;
	}

	public String getTradeMoney() {
		return tradeMoney;
	}

	public String getDescription() {
		return description;
	}

	public Flow getFlow() {
		return flow;
	}

	public List<FlowRely> getFlowRely() {
		return flowRely;
	}

	public List<ProductForSo> getLines() {
		return lines;
	}
}
