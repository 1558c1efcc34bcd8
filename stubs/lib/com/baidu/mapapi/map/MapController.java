// Stand-in for the Baidu map SDK's MapController: keeps a MapView's centre and zoom level.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	/** Baidu's default centre (Beijing) and level. */
	GeoPoint center = new GeoPoint(39915000, 116404000);
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.invalidate();
		}
	}

	/** Moves at once (no animation). */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Levels 3 to 19. */
	public void setZoom(float level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.invalidate();
	}

	/** The highest level at which both spans (millionths of a degree) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double spanPx = Math.max(1, Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)) / 1E6 * MapView.pixelsPerDegree(0));
		int sizePx = Math.max(256, Math.min(mapView.getWidth(), mapView.getHeight()));
		setZoom((float) Math.floor(Math.log(sizePx / spanPx) / Math.log(2)));
	}

	public void enableClick(boolean enable) {
	}

	public void setZoomGesturesEnabled(boolean enable) {
	}

	public void setScrollGesturesEnabled(boolean enable) {
	}
}
