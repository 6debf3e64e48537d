/*
 * Map overlay that lets the user drag a location marker. A touch-down on an item removes that item
 * and shows a separate ImageView from the activity in its place, and the image then follows the
 * finger. On release or cancel the overlay adds a new item at the drop point and reports that
 * point to the OnDragFinishedListener. Every change to mOverlays is followed by populate(), so the
 * ItemizedOverlay base rebuilds its items through size() and createItem(). The activity must hold
 * a view R.id.drag with RelativeLayout params, and the map must be a ChooseALocationMapView.
 */
package com.welreria.library.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.welreria.library.R;
import com.welreria.library.utils.Log;

import java.util.ArrayList;

public class ChooseLocationOverlayView extends ItemizedOverlay<OverlayItem> {

	public interface OnDragFinishedListener {
		void onDragFinished(GeoPoint newLocation);
	}

	private OnDragFinishedListener listener;

	/**
	 * List of overlays to be drawn
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	/** Drawable marker tack that will be drawn on the map. */
	private Drawable marker = null;

	/** The overlay being dragged. */
	private OverlayItem inDrag = null;

	/** Image that is shown while dragging. */
	private ImageView dragImage = null;

	/** Horizontal offset of the drag image: half of its width. */
	private float xDragImageOffset = 0;

	/** Vertical offset of the drag image: its full height. */
	private float yDragImageOffset = 0;

	/** The point on the image that was grabbed. */
	private float xDragTouchOffset = 0;

	private float yDragTouchOffset = 0;

	public ChooseLocationOverlayView(Activity context, Drawable drawable) {
		// boundCenterBottom anchors the marker's bottom centre on each item's point, and the
		// drag-image offsets below match that anchor.
		super(boundCenterBottom(drawable));
		marker = drawable;

		// Use Drag Image for dragging.
		dragImage = (ImageView) context.findViewById(R.id.drag);
		xDragImageOffset = dragImage.getDrawable().getIntrinsicWidth() / 2;
		yDragImageOffset = dragImage.getDrawable().getIntrinsicHeight();

		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (mOverlays.get(i));
	}

	/**
	 * Replaces the current overlays with the given one.
	 */
	public void setOverlay(OverlayItem overlay) {
		mOverlays.clear();
		mOverlays.add(overlay);
		populate();
	}

	/**
	 * Removes all current overlays.
	 */
	public void removeAllOverlays() {
		mOverlays.clear();
		populate();
	}

	@Override
	public int size() {
		return (mOverlays.size());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		boolean result = false;

		if (action == MotionEvent.ACTION_DOWN) {
			((ChooseALocationMapView) mapView).hideBalloon();
			for (OverlayItem item : mOverlays) {
				Point p = new Point(0, 0);

				mapView.getProjection().toPixels(item.getPoint(), p);

				if (hitTest(item, marker, (int) (x - p.x), (int) (y - p.y))) {
					result = true;
					// We have a new drag, so reset our drag offset values.
					inDrag = item;
					// The break right after this removal stops the for-each loop, so its iterator
					// never moves on over the changed list.
					mOverlays.remove(inDrag);
					populate();

					// The touch offsets are zeroed so the image is first placed exactly over the
					// marker, then set to where inside the marker the finger landed. For example,
					// a marker at (100, 200) touched at (104, 190) gives offsets (4, -10), and a
					// drop at (150, 250) maps pixel (146, 260) back to a GeoPoint.
					xDragTouchOffset = 0;
					yDragTouchOffset = 0;

					setDragImagePosition(p.x, p.y);
					dragImage.setVisibility(View.VISIBLE);

					xDragTouchOffset = x - p.x;
					yDragTouchOffset = y - p.y;

					break;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
			setDragImagePosition(x, y);
			result = true;
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && inDrag != null) {
			dragImage.setVisibility(View.GONE);

			GeoPoint pt = mapView.getProjection().fromPixels(
					(int) (x - xDragTouchOffset), (int) (y - yDragTouchOffset));
			OverlayItem toDrop = new OverlayItem(pt, inDrag.getTitle(),
					inDrag.getSnippet());

			mOverlays.add(toDrop);
			populate();

			inDrag = null;
			result = true;

			notifyDragFinished(pt);
		}

		// Returning true for handled drag events keeps the map from panning under the finger; all
		// other events go to the base overlay.
		return (result || super.onTouchEvent(event, mapView));
	}

	private void setDragImagePosition(float x, float y) {
		Log.i("Position", x+":"+y);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragImage
				.getLayoutParams();
		
		Log.i("Margins", (x - xDragImageOffset - xDragTouchOffset)+":"+(y - yDragImageOffset - yDragTouchOffset));
		// The left and top margins place the image's bottom centre on the marker anchor: the
		// point, minus half the width and the full height, minus the grab offset.
		lp.setMargins((int) (x - xDragImageOffset - xDragTouchOffset),
				(int) (y - yDragImageOffset - yDragTouchOffset), 0, 0);

		dragImage.setLayoutParams(lp);
	}

	public void setOnDragFinishedListener(OnDragFinishedListener listener) {
		this.listener = listener;
	}

	private void notifyDragFinished(GeoPoint newLocation) {
		if (listener != null) {
			listener.onDragFinished(newLocation);
		}
	}

}
