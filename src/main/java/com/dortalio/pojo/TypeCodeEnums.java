/*
 * Pairs a TypeCode string with the list of TypeCodeEnum entries that Gson reads from the Value
 * key.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;


public class TypeCodeEnums {

	/**
	 * The JSON key is the singular Value while the field is Values.
	 */
	@SerializedName("Value")
	private List<TypeCodeEnum> Values;

	public List<TypeCodeEnum> getValues() {
		return Values;
	}

	public void setValues(List<TypeCodeEnum> values) {
		Values = values;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	@SerializedName("TypeCode")
	String typeCode;
}
