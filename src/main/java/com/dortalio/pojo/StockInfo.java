/*
 * Describes one product row in a stock record, with its product id, name, spec, UOM and a list of
 * StockInfoItem entries, plus two local flags.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;


public class StockInfo {
	/**
	 * Starts as "1"; because the class has a no-argument constructor, Gson runs this initialiser,
	 * so the value stays "1" when the JSON has no open key.
	 */
	private String open="1";
	@SerializedName("ProductId")
	private String productId;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}

	@SerializedName("ProductName")
	private String ProductName;
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}

	public String getSpec() {
		return Spec;
	}

	public void setSpec(String spec) {
		Spec = spec;
	}

	public String getUOM() {
		return UOM;
	}

	public void setUOM(String UOM) {
		this.UOM = UOM;
	}

	public List<StockInfoItem> getItem() {
		return Item;
	}

	public boolean isOrdering() {
		return isOrdering;
	}

	public void setOrdering(boolean ordering) {
		isOrdering = ordering;
	}

	public void setItem(List<StockInfoItem> item) {
		Item = item;
	}

	@SerializedName("Spec")
	private String Spec;

	@SerializedName("UOM")
	private String UOM;

	@SerializedName("Item")
	private List<StockInfoItem> Item;
	/**
	 * Defaults to false; its accessors are isOrdering and setOrdering.
	 */
	private boolean isOrdering;
}
