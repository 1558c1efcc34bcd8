package com.dortalio.dto;

public class NoUpVisitDaily {

	private String docdate;
	private String pointId;
	private String pointName;

	public void setDocdate(String docdate) {
		this.docdate = docdate;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}
}
