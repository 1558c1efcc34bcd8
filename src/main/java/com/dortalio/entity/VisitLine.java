package com.dortalio.entity;

public class VisitLine {

	private String id;
	private String code;
	private String name;
	private String week;
	private String description;
	private String seqNumber;

	public VisitLine(String id, String code, String name, String week, String description,
			String seqNumber) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.week = week;
		this.description = description;
		this.seqNumber = seqNumber;
	}

	public String getId() {
		return id;
	}

	public String getSeqNumber() {
		return seqNumber;
	}
}
