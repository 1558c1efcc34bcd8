package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class SoInfo {

	@SerializedName("ProductName")
	private String productName;
	@SerializedName("CategoryName")
	private String categoryName;
	@SerializedName("Spec")
	private String spec;
	@SerializedName("UOM")
	private String uOM;
	@SerializedName("Price")
	private String price;
	@SerializedName("Amount")
	private String amount;

	public String getProductName() {
		return productName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSpec() {
		return spec;
	}

	public String getuOM() {
		return uOM;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}
}
