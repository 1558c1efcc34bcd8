package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

public class FindByIdRequest extends BaseRequest {

	@SerializedName("Id")
	private String id;
	@SerializedName("PointId")
	private String pointId;
	@SerializedName("StartDate")
	private String startDate;
	@SerializedName("EndDate")
	private String endDate;

	public void setId(String id) {
		this.id = id;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
