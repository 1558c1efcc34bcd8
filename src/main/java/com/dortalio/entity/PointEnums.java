/*
 * Holds one enumeration type from the server: its type code and the list of Channel entries under
 * it, parsed with Gson from the keys TypeCode and Value.
 */
package com.dortalio.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointEnums {

	/**
	 * TypeCode : S31001
	 * Value : [{"Code":"0","Name":"超市"},{"Code":"1","Name":"便利店"},{"Code":"2","Name":"男装"},{"Code":"3","Name":"女装"},{"Code":"4","Name":"数码城"},{"Code":"5","Name":"百货专柜"},{"Code":"6","Name":"童装"},{"Code":"7","Name":"快餐"},{"Code":"8","Name":"酒店"},{"Code":"9","Name":"餐饮"},{"Code":"10","Name":"化妆品"},{"Code":"11","Name":"家电"},{"Code":"12","Name":"家居"},{"Code":"13","Name":"药房"},{"Code":"14","Name":"母婴用品"},{"Code":"15","Name":"零售药店"},{"Code":"16","Name":"美容护理"},{"Code":"17","Name":"箱包"},{"Code":"18","Name":"婴童用品"},{"Code":"19","Name":"校园渠道"},{"Code":"20","Name":"新生活"},{"Code":"21","Name":"饮料/粮油屯货"},{"Code":"22","Name":"商务渠道"},{"Code":"23","Name":"邮政渠道"},{"Code":"24","Name":"酒类渠道"},{"Code":"25","Name":"鲜活渠道"},{"Code":"26","Name":"纸品/清洗屯货"},{"Code":"27","Name":"烟渠道"},{"Code":"28","Name":"线上销售"},{"Code":"29","Name":"批发销售"},{"Code":"30","Name":"眼镜验配"},{"Code":"31","Name":"芳香使用"},{"Code":"32","Name":"童装成人装"},{"Code":"33","Name":"女鞋"},{"Code":"34","Name":"男鞋"},{"Code":"35","Name":"休闲鞋"},{"Code":"36","Name":"内衣"},{"Code":"37","Name":"领带啊"},{"Code":"38","Name":"装潢卫生洁具"},{"Code":"39","Name":"农药"},{"Code":"40","Name":"氮肥"},{"Code":"41","Name":"复合肥"},{"Code":"42","Name":"NPK"},{"Code":"43","Name":"硝基氯仿"},{"Code":"44","Name":"专业农事服务"},{"Code":"45","Name":"果蔬干燥"}]
	 */

	@SerializedName("TypeCode")
	String typeCode;
	/**
	 * The list starts null and stays null when the JSON lacks Value, so callers must check it
	 * before iterating; each element is parsed from one object of the Value array.
	 */
	@SerializedName("Value")
	private List<Channel> valueList;

	/**
	 * typeCode has no private modifier, so code in the same package can reach it without this
	 * getter.
	 */
	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public List<Channel> getValueList() {
		return valueList;
	}

	public void setValueList(List<Channel> valueList) {
		this.valueList = valueList;
	}
}
