// Stand-in for Play services' LatLng (no registry here serves Play services).
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// The values are stored as given; Play services clamps latitude to -90..90 and wraps
		// longitude into -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
