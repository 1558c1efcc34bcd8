package com.dortalio.entity;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;

public class OffLineInfo {

	private MKOLSearchRecord record;
	private MKOLUpdateElement element;
	private String status;

	public MKOLSearchRecord getRecord() {
		return record;
	}

	public void setRecord(MKOLSearchRecord record) {
		this.record = record;
	}

	public MKOLUpdateElement getElement() {
		return element;
	}

	public void setElement(MKOLUpdateElement element) {
		this.element = element;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
