// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of markers; a tap on the map view reaches onTap(int) on a marker, else onTap(GeoPoint, MapView).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	/** How near (px) a tap must be to a marker to hit it. */
	private static final int HIT_RADIUS = 40;

	private final List<T> items = new ArrayList<T>();
	private final Drawable defaultMarker;
	private final MapView mapView;

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(T item) {
		items.add(item);
	}

	public T getItem(int index) {
		return items.get(index);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public int size() {
		return items.size();
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	/** A tap at (x, y) of the map view; true when handled. The marker drawn last (the last added) wins. */
	boolean tap(int x, int y, MapView mapView) {
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			if (Math.abs(p.x - x) <= HIT_RADIUS && Math.abs(p.y - y) <= HIT_RADIUS) {
				return onTap(i);
			}
		}
		return onTap(mapView.getProjection().fromPixels(x, y), mapView);
	}
}
