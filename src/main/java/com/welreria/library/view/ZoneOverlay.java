/*
 * Draws each constructor zone as a translucent filled polygon over the map. Each zone gets a
 * palette colour on its first draw, and zoneColor keeps it so later draws reuse it. Its points are
 * then projected to pixels and joined into a closed path.
 */
package com.welreria.library.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.welreria.library.api.QueryCityResponse;
import com.welreria.library.utils.GeomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class ZoneOverlay extends Overlay {

	private HashMap<Integer, Integer> zoneColor = new HashMap<Integer, Integer>();
	private HashMap<Integer, List<GeoPoint>> zonePoints = new HashMap<Integer, List<GeoPoint>>();
	private Set<Integer> keysSet = new HashSet<Integer>();
	private static final int ALPHA = 20;
	private static final int COLORS[] = new int[] { Color.RED, Color.GREEN,
		Color.YELLOW, Color.BLUE, Color.MAGENTA };

	public ZoneOverlay(List<QueryCityResponse.ZoneGis.Zone> zones) {
		for (QueryCityResponse.ZoneGis.Zone z : zones) {
			zonePoints.put(z.id, GeomUtils.serverPointsToGeoPoints(z.points));
			keysSet.add(z.id);
		}
	}

	private int getRandomColor(List<Integer> usedColors) {
		Random r = new Random();
		// Once all five colours are used the list is cleared, so with seven new zones the first
		// five differ from each other and the last two differ only from each other.
		if (usedColors.size() == COLORS.length) {
			usedColors.clear();
		}
		int resultColor = 0;
		do {
			resultColor = COLORS[r.nextInt(COLORS.length)];
			if (usedColors.contains(resultColor)) {
				// Zero marks a rejected pick, so the loop retries until it draws an unused palette
				// colour.
				resultColor = 0;
			}
		} while (resultColor == 0);

		return resultColor;
	}

	@Override
	public void draw(Canvas canvas, MapView mapv, boolean shadow) {
		super.draw(canvas, mapv, shadow);

		Paint mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(2);

		Integer currentColor;
		List<Integer> usedColors = new ArrayList<Integer>();
		for (Integer id : keysSet) {
			if (zoneColor.containsKey(id)) {
				currentColor = zoneColor.get(id);
			} else {
				currentColor = getRandomColor(usedColors);
				usedColors.add(currentColor);
				zoneColor.put(id, currentColor);
			}

			mPaint.setColor(currentColor);
			// setColor also sets the alpha from the colour, so the alpha of 20 out of 255 must be
			// applied after it.
			mPaint.setAlpha(ALPHA);

			List<GeoPoint> points = zonePoints.get(id);

			Path path = buildPath(mapv, points);

			canvas.drawPath(path, mPaint);
		}		
	}

	private Path buildPath(MapView mapv, List<GeoPoint> points) {
		Path path = new Path();

		//Set the start point
		Projection projection = mapv.getProjection();
		Point p1 = new Point();
		projection.toPixels(points.get(0), p1);
		path.moveTo(p1.x, p1.y);

		//Then draw lines to each point in turn
		for (int i = 1; i < points.size() + 1; i++) {
			projection.toPixels(points.get(i % points.size()), p1);
			path.lineTo(p1.x, p1.y);
			p1 = new Point();
		}

		return path;
	}

}
