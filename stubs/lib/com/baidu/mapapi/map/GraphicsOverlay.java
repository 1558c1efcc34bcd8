// Stand-in for the Baidu map SDK's GraphicsOverlay: the graphics (lines) of a map view.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	/** Returns the graphic's id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}
}
