package com.dortalio.dto;

public class FindNoUpStep {

	private String employeeId;
	private int pageIndex;
	private int pageSize;

	public String getEmployeeId() {
		return employeeId;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
