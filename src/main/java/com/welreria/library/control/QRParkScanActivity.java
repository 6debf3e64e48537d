/*
 * Scans a barcode, parses its text as an integer park code and returns that number to the calling
 * activity. On top of the inherited CaptureActivity, onCreate hides the viewfinder frame and
 * labels, draws a scan line and adds CODE_128 to the decode formats. After the first layout pass
 * it fixes the camera framing rectangle to the gap between the title and the bottom controls. A
 * decode whose text is not an integer shows a toast and restarts the preview two seconds later.
 */
package com.welreria.library.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welreria.library.R;
import com.rennevia.squarecookie.CaptureActivity;

public class QRParkScanActivity extends CaptureActivity implements
		View.OnClickListener {
	/**
	 * REQUEST_SCAN and RESULT_SCAN_SUCCESS are both 1; since 1 is Activity.RESULT_FIRST_USER,
	 * callers must test for RESULT_SCAN_SUCCESS rather than RESULT_OK.
	 */
	public static final int REQUEST_SCAN = 1;
	public static final String EXTRA_SCANNED_DATA = "extra_scanned_data";
	public static final int RESULT_SCAN_SUCCESS = 1;

	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_user_park_zone_qr);
		
		viewfinderView.setDrawBoundingFrame(false);
		viewfinderView.setDrawLabels(false);
		viewfinderView.setDrawScanLine(true);
		

		aq = new AQuery(this);
		aq.id(R.id.btn_back).clicked(this);
		aq.id(R.id.btn_confirm).clicked(this);
		final View top = findViewById(R.id.text_title);
		final View bottom = findViewById(R.id.layout_qr_ui);
		if (top != null && bottom != null) {
			// The listener removes itself on its first call, so the rectangle is set once and only
			// after views have real positions; with title bottom at 120, left at 0, bottom panel
			// right at 720 and top at 1100 the frame is Rect(0, 120, 720, 1100).
			viewfinderView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							viewfinderView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							cameraManager
									.setManualFramingRect(new Rect(top
											.getLeft(), top.getBottom(),
											bottom.getRight(), bottom.getTop()));
						}
					});
		}

		decodeFormats.add(BarcodeFormat.CODE_128);
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		super.handleDecode(result, barcode);
		try {
			// Text such as "1234" yields 1234; anything non-numeric or beyond int range, such as
			// "A12", throws and takes the retry path.
			int resultParkCode = Integer.parseInt(result.getText());

			Intent data = new Intent();
			data.putExtra(EXTRA_SCANNED_DATA, resultParkCode);

			setResult(RESULT_SCAN_SUCCESS, data);
			finish();
		} catch (NumberFormatException nfe) {
			Toast.makeText(
					this, 
					R.string.upzs_toast_unsupported_code, 
					Toast.LENGTH_SHORT).show();
			// This local Handler shadows the inherited handler field, which requestNewScan uses;
			// the two-second delay lets the toast appear before scanning resumes.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					requestNewScan();
				}
			}, 2000);
		}
	}

	private void requestNewScan() {
		// Calls handleMessage directly rather than sending the message, so the restart_preview
		// case runs synchronously on the calling thread.
		Message msg = new Message();
		msg.what = com.rennevia.squarecookie.R.id.restart_preview;
		handler.handleMessage(msg);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_confirm) {
			Toast.makeText(this, "Maybe this button are useless?", Toast.LENGTH_LONG).show();
		}
	}
}
