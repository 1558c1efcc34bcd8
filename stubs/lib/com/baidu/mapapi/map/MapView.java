// Stand-in for the Baidu map SDK's MapView: a plain layout that holds the overlay list, a centre/zoom controller, a linear projection, and turns taps into overlay and MKMapTouchListener calls; it draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null) {
				out = new Point();
			}
			double ppd = pixelsPerDegree(controller.zoom);
			out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - controller.center.getLongitudeE6()) / 1E6 * ppd);
			out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - controller.center.getLatitudeE6()) / 1E6 * ppd);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree(controller.zoom);
			int lat = controller.center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2.0) / ppd * 1E6);
			int lon = controller.center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2.0) / ppd * 1E6);
			return new GeoPoint(lat, lon);
		}
	};

	public MapView(Context context) {
		super(context);
		setClickable(true);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** A 256 px world at level 0, doubling with each level. */
	static double pixelsPerDegree(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void refresh() {
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/** A tap goes to the overlays (last added first); when none handles it, to the touch listener's onMapClick. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) list.get(i)).tap(x, y, this)) {
					return true;
				}
			}
			if (touchListener != null) {
				touchListener.onMapClick(projection.fromPixels(x, y));
			}
		}
		return true;
	}
}
