// Stand-in for the scanner library's viewfinder: the view over the preview, with its drawing
// switches (nothing is drawn).
package com.rennevia.squarecookie;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
	private boolean drawBoundingFrame = true;
	private boolean drawLabels = true;
	private boolean drawScanLine = true;
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBoundingFrame(boolean drawBoundingFrame) {
		this.drawBoundingFrame = drawBoundingFrame;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public void setDrawScanLine(boolean drawScanLine) {
		this.drawScanLine = drawScanLine;
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		invalidate();
	}
}
