package com.dortalio.request;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every request model. serverName and methorName pick the server and method the loaders
 * call; they are transient, so they are not sent in the JSON body. PageIndex and PageSize are sent
 * only when set.
 */
public class BaseRequest {

	private transient String serverName;
	private transient String methorName;
	@SerializedName("PageIndex")
	private String pageIndex;
	@SerializedName("PageSize")
	private String pageSize;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getMethorName() {
		return methorName;
	}

	public void setMethorName(String methorName) {
		this.methorName = methorName;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
