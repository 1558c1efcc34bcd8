package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DotInfo {

	@SerializedName("Id")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("IsOk")
	private String isOk;
	@SerializedName("Score")
	private String score;
	@SerializedName("Comment")
	private String comment;
	@SerializedName("SonDotList")
	private List<DotInfo> sonDotList;
	@SerializedName("SonImageList")
	private List<Image> sonImageList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsOk() {
		return isOk;
	}

	public void setIsOk(String isOk) {
		this.isOk = isOk;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<DotInfo> getSonDotList() {
		return sonDotList;
	}

	public void setSonDotList(List<DotInfo> sonDotList) {
		this.sonDotList = sonDotList;
	}

	public List<Image> getSonImageList() {
		return sonImageList;
	}

	public void setSonImageList(List<Image> sonImageList) {
		this.sonImageList = sonImageList;
	}
}
