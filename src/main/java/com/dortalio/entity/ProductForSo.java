package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductForSo {

	@SerializedName("Id")
	private String id;
	@SerializedName("ProductId")
	private String productId;
	@SerializedName("ProductName")
	private String productName;
	@SerializedName("Spec")
	private String specName;
	@SerializedName("Inv")
	private String inv;
	@SerializedName("UOM")
	private String unit;
	@SerializedName("UOMId")
	private String unitId;
	@SerializedName("Amount")
	private String num;
	@SerializedName("FreeAmount")
	private String zpNum;
	@SerializedName("Price")
	private String price;
	@SerializedName("FixPrice")
	private String fixPrice;
	@SerializedName("CategoryId")
	private String categoryId;
	@SerializedName("CategoryName")
	private String categoryName;
	@SerializedName("Open")
	private String open;
	@SerializedName("Ordering")
	private boolean ordering;
	@SerializedName("Lines")
	private List<Category> categorys;

	public ProductForSo() {
	}

	public ProductForSo(String id, String productId, String productName, String specName,
			String inv, String unit, String num, String zpNum, String price) {
		this.id = id;
		this.productId = productId;
		this.productName = productName;
		this.specName = specName;
		this.inv = inv;
		this.unit = unit;
		this.num = num;
		this.zpNum = zpNum;
		this.price = price;
	}

	public ProductForSo(String id, String productId, String productName, String specName,
			String inv, String unit, String num, String zpNum, String price, String categoryId,
			String categoryName) {
		this.id = id;
		this.productId = productId;
		this.productName = productName;
		this.specName = specName;
		this.inv = inv;
		this.unit = unit;
		this.num = num;
		this.zpNum = zpNum;
		this.price = price;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		// an order line read back (SoService) is its product's one category, as the order screen lists them
		Category c = new Category();
		c.setCategoryId(categoryId);
		c.setName(categoryName);
		c.setNum(num);
		c.setPrice(price);
		c.setUom(unit);
		this.categorys = new ArrayList<Category>();
		this.categorys.add(c);
	}

	public String getId() {
		return id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSpecName() {
		return specName;
	}

	public void setSpecName(String specName) {
		this.specName = specName;
	}

	public String getInv() {
		return inv;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getUnitId() {
		return unitId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getZpNum() {
		return zpNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFixPrice() {
		return fixPrice;
	}

	public void setFixPrice(String fixPrice) {
		this.fixPrice = fixPrice;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public boolean isOrdering() {
		return ordering;
	}

	public void setOrdering(boolean ordering) {
		this.ordering = ordering;
	}

	public List<Category> getCategorys() {
		return categorys;
	}

	public void setCategorys(List<Category> categorys) {
		this.categorys = categorys;
	}
}
