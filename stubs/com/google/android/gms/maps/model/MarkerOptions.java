// Stand-in for Play services (no registry here serves it): how a marker is made.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	boolean draggable;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
