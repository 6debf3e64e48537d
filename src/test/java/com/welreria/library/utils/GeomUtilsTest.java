/*
 * Checks that locating a device picks the sector holding it and passes over a sector without any
 * polygon. The city is built from single-quoted JSON, which Gson's fromJson reads leniently, and
 * square writes each polygon as four corners. The device at 39.995, -3.005 lies inside both zone
 * 100 and sector 102, and 102 is expected.
 */
package com.welreria.library.utils;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.google.gson.Gson;
import com.welreria.library.api.QueryCityResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeomUtilsTest {

	@Test
	public void aSubzoneWithoutGeometryIsPassedOver() {
		// Zone 100 has the sectors 101, with no polygon, and 102, with one where the device is.
		QueryCityResponse city = new Gson().fromJson("{'ZoneTar': {'zone': [{'id': 100, 'subzone': [{'id': 101}, {'id': 102}]}]},"
				+ "'ZoneGIS': {'zone': [" + square(100, 39.99, 40.01) + ", {'@id': 101}, " + square(102, 39.99, 40.0) + "]}}",
				QueryCityResponse.class);
		Location device = new Location("gps");
		device.setLatitude(39.995);
		device.setLongitude(-3.005);
		assertEquals(Integer.valueOf(102), GeomUtils.detectZoneByLocation(city, device));
	}

	private static String square(int id, double south, double north) {
		// Corners run south-west, north-west, north-east, south-east, between longitudes -3.01 and
		// -3.0.
		return "{'@id': " + id + ", 'pos': [{'@lat': " + south + ", '@lon': -3.01}, {'@lat': " + north + ", '@lon': -3.01},"
				+ " {'@lat': " + north + ", '@lon': -3.0}, {'@lat': " + south + ", '@lon': -3.0}]}";
	}
}
