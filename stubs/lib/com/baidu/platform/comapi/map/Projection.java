// Stand-in for the Baidu map SDK's Projection: converts between map positions and screen pixels of a MapView.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	/** Fills out (a new Point when null) and returns it. */
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
