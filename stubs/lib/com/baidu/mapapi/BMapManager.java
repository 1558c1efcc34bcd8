// Stand-in for the Baidu map SDK's BMapManager: the map engine handle; keeps the context for search.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** No key check and no network state to report, so the listener is never called. */
	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public Context getContext() {
		return context;
	}
}
