package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class SaveCompleteRequest extends BaseRequest {

	@SerializedName("Id")
	private String id;
	@SerializedName("Brand")
	private String brand;
	@SerializedName("Name")
	private String name;
	@SerializedName("Remark")
	private String remark;
	@SerializedName("UOM")
	private String uOM;
	@SerializedName("Spec")
	private String spec;

	public void setId(String id) {
		this.id = id;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setuOM(String uOM) {
		this.uOM = uOM;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
