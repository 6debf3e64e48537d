/*
 * Scans a barcode and hands its raw text back to the caller as a String, serving tickets, recharge
 * codes and parking codes from one screen. The intent action only changes the title text and its
 * background colour; decoding and the returned result are the same for each action. setContentView
 * is overridden so the inherited activity always ends up with this screen's camera layout. On
 * every resume the camera framing rectangle is recomputed after layout, between the title's bottom
 * edge and the bottom controls' top edge.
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

/**
 * Generalized activity for scanning QR codes: tickets, recharge codes and
 * parking codes, chosen by the intent action.
 * 
 */
public class QRScanActivity extends CaptureActivity implements
		View.OnClickListener {
	/**
	 * Each action string pairs with its own request code so a caller can tell results apart in
	 * onActivityResult.
	 */
	public static final int REQUEST_SCAN_TICKET = 1;
	public static final String ACTION_SCAN_TICKET = "scan_ticket";
	
	public static final int REQUEST_SCAN_RECHARGE_CODE = 2; 
	public static final String ACTION_SCAN_RECHARGE_CODE = "scan_recharge_code";
	
	public static final int REQUEST_SCAN_PARKING_CODE = 3;
	public static final String ACTION_SCAN_PARKING_CODE = "scan_parking_code";

	/**
	 * Same key as QRParkScanActivity, but here the extra holds a String, so callers read it with
	 * getStringExtra.
	 */
	public static final String EXTRA_SCANNED_DATA = "extra_scanned_data";

	private AQuery aq;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		viewfinderView.setDrawBoundingFrame(false);
		viewfinderView.setDrawLabels(false);
		viewfinderView.setDrawScanLine(true);
		aq = new AQuery(this);
		aq.id(R.id.btn_back).clicked(this);
		
		decodeFormats.add(BarcodeFormat.CODE_128);

		Intent intent = getIntent();
		// A null or unrecognised action matches none of the branches and leaves the layout's own
		// title and background.
		String action = intent.getAction();
		
		
		if (ACTION_SCAN_RECHARGE_CODE.equals(action)) {
			aq.id(R.id.text_title).text(R.string.urech_title_qr);
			// AQuery applies background to the last view picked by id, so the colour goes on the
			// title view, not the whole screen.
			aq.background(R.color.recharge_green);
		} else if (ACTION_SCAN_TICKET.equals(action)) {
			aq.id(R.id.text_title).text(R.string.tkeys_screen_name);
			aq.background(R.color.ticket_red);
		} else if(ACTION_SCAN_PARKING_CODE.equals(action)) {
			aq.id(R.id.text_title).text(R.string.upps_title);
			aq.background(R.color.park_blue);
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Ignores layoutResID, so any setContentView call, whatever id it passes, loads
		// ac_ticket_qrcamera.
		super.setContentView(R.layout.ac_ticket_qrcamera);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final View top = findViewById(R.id.text_title);
		final View bottom = findViewById(R.id.layout_qr_ui);
		if (top != null && bottom != null) {
			// Registered again on each resume because layout may change while paused; the listener
			// removes itself after its first call, so with title bottom 150 and panel top 1000 the
			// frame spans y from 150 to 1000.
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
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		super.handleDecode(result, barcode);
		try {
			// TODO check what sort of code is scanned by result's
			// content length?
			final String resultCode = result.getText();
			// The decoded text is returned unchanged whatever format produced it, with the
			// standard RESULT_OK code.
			Intent data = new Intent();
			data.putExtra(EXTRA_SCANNED_DATA, resultCode);

			setResult(RESULT_OK, data);
			finish();
		} catch (NumberFormatException nfe) {
			Toast.makeText(this, R.string.upzs_toast_unsupported_code,
					Toast.LENGTH_SHORT).show();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					requestNewScan();
				}
			}, 2000);
		}
	}

	/**
	 * Feeds restart_preview straight into the inherited handler's handleMessage, running it
	 * synchronously instead of through the message queue.
	 */
	private void requestNewScan() {
		Message msg = new Message();
		msg.what = com.rennevia.squarecookie.R.id.restart_preview;
		handler.handleMessage(msg);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
		}
	}
}
