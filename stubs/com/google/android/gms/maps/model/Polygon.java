// Stand-in for Play services (no registry here serves it): a polygon on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final List<LatLng> points;
	private final int fillColor;

	public Polygon(PolygonOptions options) {
		points = options.points;
		fillColor = options.fillColor;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getFillColor() {
		return fillColor;
	}
}
