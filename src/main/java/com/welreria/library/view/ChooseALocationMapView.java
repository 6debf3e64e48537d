/*
 * Map view that shows at most one clickable balloon pinned to a map location. showBalloon creates
 * the BalloonView on first use and finds it by its fixed id afterwards, then moves and refills it
 * on each call. Any touch on the map hides the balloon before normal map handling.
 */
package com.welreria.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ChooseALocationMapView extends MapView {
	
	/**
	 * Lookup id of the single balloon child; getBalloonView returns null until the first
	 * showBalloon call has added it.
	 */
	private static final int BALLOON_ID = 1984;

	public ChooseALocationMapView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChooseALocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooseALocationMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void showBalloon(GeoPoint geoPoint, String title, String description,
			OnClickListener listener) {
		BalloonView bv = getBalloonView();
		if (bv == null) {
			bv = new BalloonView(getContext());
			bv.setId(BALLOON_ID);
			addView(bv);
		}
		
		// MODE_MAP with BOTTOM_CENTER anchors the balloon's bottom centre at geoPoint, so it stays
		// on that spot as the map pans and zooms.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
		lp.mode = MapView.LayoutParams.MODE_MAP;
		bv.setVisibility(View.VISIBLE);
		bv.setTitle(title);
		bv.setDescription(description);
		bv.setLayoutParams(lp);
		bv.setOnClickListener(listener);
	}

	public void hideBalloon() {
		BalloonView bv = getBalloonView();
		if (bv != null) {
			bv.setVisibility(View.GONE);
		}
	}

	private BalloonView getBalloonView() {
		return (BalloonView) findViewById(BALLOON_ID);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		hideBalloon();
		return super.onTouchEvent(ev);
	}

}
