// Stand-in for the Baidu map SDK's MKOfflineMapListener: offline-map events (type MKOfflineMap.TYPE_*, state a city id or count).
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
