/*
 * Holds one stock record for a point, with its Id, DocDate, Point name and PointId and a Lines
 * list of StockInfo rows, as Gson reads and writes it on top of BaseRequest.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;
import com.dortalio.request.BaseRequest;

import java.util.List;


public class Stock extends BaseRequest{

	@SerializedName("DocDate")
	private String docDate;

	public String getDocDate() {
		return docDate;
	}
	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}
	public String getId() {
		return id;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getPointId() {
		return pointId;
	}
	public void setPointId(String pointId) {
		this.pointId = pointId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<StockInfo> getLines() {
		return lines;
	}
	public void setLines(List<StockInfo> lines) {
		this.lines = lines;
	}
	@SerializedName("Id")
	private String id;
	@SerializedName("Point")
	private String point;
	@SerializedName("PointId")
	private String pointId;

	/**
	 * Null, not empty, when the JSON has no Lines key; getLines returns this list itself.
	 */
	@SerializedName("Lines")
	private List<StockInfo> lines;
}
