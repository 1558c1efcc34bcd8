/*
 * Pairs a list of DealTotalInfo rows with one separate DealTotalInfo total; neither field is
 * annotated, so Gson keys them as "list" and "total".
 */
package com.dortalio.pojo;

import java.util.List;

public class Deal {
	private List<DealTotalInfo> list ;
	private DealTotalInfo total ;
	public List<DealTotalInfo> getList() {
		return list;
	}
	public void setList(List<DealTotalInfo> list) {
		this.list = list;
	}
	public DealTotalInfo getTotal() {
		return total;
	}
	public void setTotal(DealTotalInfo total) {
		this.total = total;
	}
	
}
