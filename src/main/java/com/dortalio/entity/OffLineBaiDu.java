/*
 * Groups a list of OffLineInfo entries under one category string; both start null and are set and
 * read through plain accessors.
 */
package com.dortalio.entity;

import java.util.List;

/**
 *  百度离线包实体类
 */
public class  OffLineBaiDu {
	
	private String catg;
	
	private List<OffLineInfo> list;

	public String getCatg() {
		return catg;
	}

	public void setCatg(String catg) {
		this.catg = catg;
	}

	public List<OffLineInfo> getList() {
		return list;
	}

	public void setList(List<OffLineInfo> list) {
		this.list = list;
	}

	
}
