/*
 * Finds which city zone a device location falls in. detectZoneByLocation converts the location and
 * each zone's server points to GeoPoints in microdegrees and tests them with isPointInPolygon.
 * Inside a matching zone that has tariff subzones, it checks those first so that a subzone id is
 * returned when one contains the point.
 */
package com.welreria.library.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.welreria.library.api.QueryCityResponse;

import java.util.ArrayList;
import java.util.List;

public class GeomUtils {

	public static final String TAG = "GeomUtils";

	/**
	 * Even-odd ray casting: for each edge whose half-open latitude span holds the point's
	 * latitude, it computes the edge's longitude there and toggles the result when the point lies
	 * west of it. For corners (lat, lon) (0,0), (0,10), (10,10), (10,0) and point (5,5), only the
	 * edge at longitude 10 is crossed once, so the point is inside. An open ring gets its first
	 * point appended to poly, which changes the caller's list.
	 */
	public static boolean isPointInPolygon(List<GeoPoint> poly, GeoPoint point) {
		if(!poly.get(0).equals(poly.get(poly.size() - 1))) {
			poly.add(poly.get(0));
		}
		boolean result = false;
		for(int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			if (((poly.get(i).getLatitudeE6() <= point.getLatitudeE6() && point.getLatitudeE6() < poly.get(j).getLatitudeE6()) || (poly.get(j).getLatitudeE6() <= point.getLatitudeE6() && point.getLatitudeE6() < poly.get(i).getLatitudeE6())) &&
			(point.getLongitudeE6() < (double) (poly.get(j).getLongitudeE6() - poly.get(i).getLongitudeE6()) * (point.getLatitudeE6() - poly.get(i).getLatitudeE6()) / (poly.get(j).getLatitudeE6() - poly.get(i).getLatitudeE6()) + poly.get(i).getLongitudeE6()))
					result = !result;
		}
		return result;
	}

	public static List<GeoPoint> serverPointsToGeoPoints(List<QueryCityResponse.ZoneGis.ServerGeoPoint> poly) {
		List<GeoPoint> result = new ArrayList<GeoPoint>();
		for (QueryCityResponse.ZoneGis.ServerGeoPoint point : poly) {
			// Degrees times 1e6, truncated toward zero, so 55.7512345 becomes 55751234.
			int latitude = (int) (point.latitude * 1e6);
			int longitude = (int) (point.longitude * 1e6);
			result.add(new GeoPoint(latitude, longitude));
		}
		return result;
	}

	public static Integer detectZoneByLocation(QueryCityResponse cityInfo, Location location) {
		GeoPoint currentPoint = getGeoPointFromLocation(location);
		// Zones are checked in list order and the first containing one wins; zones without points
		// are skipped.
		for (QueryCityResponse.ZoneGis.Zone z: cityInfo.zoneGIS.zones) {
			if (z.points == null) {
				continue;
			}
			List<GeoPoint> poly = serverPointsToGeoPoints(z.points);
			boolean inZone = isPointInPolygon(poly, currentPoint);
			Log.d(TAG, "Search in zone id=" + z.id + " inZone=" + inZone);
			if (!inZone) {
				continue;
			}
			QueryCityResponse.Zone zone = cityInfo.zoneTar.getZoneById(z.id);
			if (zone != null) {
				List<QueryCityResponse.Zone> zoneTarSubzones = zone.getSubzones();
				if(zoneTarSubzones != null) {
					// Subzones lacking a GIS zone or points are skipped; if none contains the
					// point, the parent zone id is returned.
					for (QueryCityResponse.Zone subzone: zoneTarSubzones) {
						QueryCityResponse.ZoneGis.Zone subzoneFull = cityInfo.zoneGIS.getZoneById(subzone.getId());
						if (subzoneFull == null || subzoneFull.points == null) {
							continue;
						}
						List<GeoPoint> polySubzone = serverPointsToGeoPoints(subzoneFull.points);
						inZone = isPointInPolygon(polySubzone, currentPoint);
						Log.d(TAG, "Search in subzone id=" + subzone.getId() + " inZone=" + inZone);
						if (inZone) {
							logDetectedZone(subzone.getId());
							return subzone.getId();
						}
					}
				}
			}
			else {
				cityInfo.zoneTar.getSubZoneById(z.id);
			}
			logDetectedZone(z.id);
			return z.id;
		}
		// null means no zone contains the location.
		return null;
	}

	private static GeoPoint getGeoPointFromLocation(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		LatLng currentCoordinates = new LatLng(lat, lon);
		return toGeoPoint(currentCoordinates);
	}

	private static GeoPoint toGeoPoint(LatLng coordinates) {
		return toGeoPoint(coordinates.latitude, coordinates.longitude);
	}

	private static GeoPoint toGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
	}

	private static void logDetectedZone(int id) {
		Log.i(TAG, "Marker is in zone/subzone " + Integer.toString(id));
	}

}
