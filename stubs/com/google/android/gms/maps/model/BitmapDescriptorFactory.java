// Stand-in for Play services (no registry here serves it): marker images from resources.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
