// Stand-in for Google Maps v1's MapView (no registry serves Maps v1); only unreached views
// extend it. A plain view group with a projection that maps nothing.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public Projection getProjection() {
		// This is always null here; Maps v1 returns the projection of the map shown.
		return null;
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public static final int MODE_MAP = 0;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
