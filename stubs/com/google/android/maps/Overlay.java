// Stand-in for Google Maps v1 (no registry serves it): something drawn over a map.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(android.view.MotionEvent event, MapView mapView) {
		return false;
	}
}
