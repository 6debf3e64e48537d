// Stand-in for Google Maps v1 (no registry serves it): an overlay of marked items.
package com.google.android.maps;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable drawable) {
		drawable.setBounds(-drawable.getIntrinsicWidth() / 2, -drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth() / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		for (int i = 0; i < size(); i++) {
			// Each item is made and dropped, whereas Maps v1 keeps them for getItem and drawing.
			createItem(i);
		}
	}

	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		Rect bounds = marker.getBounds();
		return bounds.contains(hitX, hitY);
	}
}
