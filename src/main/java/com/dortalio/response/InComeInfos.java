package com.dortalio.response;

import com.dortalio.pojo.InCome;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InComeInfos {

	@SerializedName("list")
	private List<InCome> list;
	@SerializedName("total")
	private InCome total;

	public List<InCome> getList() {
		return list;
	}

	public InCome getTotal() {
		return total;
	}
}
