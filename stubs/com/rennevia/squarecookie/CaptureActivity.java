// Stand-in for the scanner library's capture screen (no registry serves it). The camera is a
// device: camera/CameraManager takes its preview frame from a file (see there), and zxing core
// decodes it with decodeFormats; a decoded code reaches handleDecode.
package com.rennevia.squarecookie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rennevia.squarecookie.camera.CameraManager;

import java.util.Collection;
import java.util.EnumSet;

public class CaptureActivity extends Activity {

	protected ViewfinderView viewfinderView;
	protected Collection<BarcodeFormat> decodeFormats;
	protected CameraManager cameraManager;
	protected CaptureActivityHandler handler;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ac_capture);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		handler = new CaptureActivityHandler(this, decodeFormats, cameraManager);
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		super.onPause();
	}

	/** A code was found in the preview; barcode is the frame it was found in. */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		viewfinderView.drawResultBitmap(barcode);
	}
}
