package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckProj {

	@SerializedName("Dot")
	private List<Dot> dot;

	public List<Dot> getDot() {
		return dot;
	}
}
