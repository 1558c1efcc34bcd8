/*
 * Describes one step of a sequence as read from JSON: its own index and name, the next index and
 * target, and two last-step markers. All six values are Strings kept exactly as received. Ordering
 * steps or detecting the end therefore needs parsing or comparing them outside this class.
 */
package com.dortalio.pojo;

import com.google.gson.annotations.SerializedName;

public class Flow {
	@SerializedName("FlowIndex")
	private String flowIndex;
	@SerializedName("NextIndex")
	private String nextIndex;
	@SerializedName("IsLast")
	private String isLast;
	@SerializedName("ThisLast")
	private String thisLast;
	@SerializedName("FlowName")
	private String flowName;
	@SerializedName("NextTo")
	private String nextTo;
	public String getFlowIndex() {
		return flowIndex;
	}
	public void setFlowIndex(String flowIndex) {
		this.flowIndex = flowIndex;
	}
	public String getNextIndex() {
		return nextIndex;
	}
	public void setNextIndex(String nextIndex) {
		this.nextIndex = nextIndex;
	}
	public String getThisLast() {
		return thisLast;
	}
	public void setThisLast(String thisLast) {
		this.thisLast = thisLast;
	}
	public String getIsLast() {
		return isLast;
	}
	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}
	public String getFlowName() {
		return flowName;
	}
	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}
	public String getNextTo() {
		return nextTo;
	}
	public void setNextTo(String nextTo) {
		this.nextTo = nextTo;
	}

	
}
