// Stand-in for the scanner library's capture handler: decodes the camera's preview frames until
// a code is found, and again after restart_preview.
package com.rennevia.squarecookie;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rennevia.squarecookie.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {
	/** How long to wait for the next preview frame after one with no code. */
	private static final long FRAME_INTERVAL = 500;

	private final CaptureActivity activity;
	private final Collection<BarcodeFormat> decodeFormats;
	private final CameraManager cameraManager;
	private boolean running = true;

	CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.decodeFormats = decodeFormats;
		this.cameraManager = cameraManager;
		sendEmptyMessage(R.id.decode);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			running = true;
			removeMessages(R.id.decode);
			sendEmptyMessage(R.id.decode);
		} else if (message.what == R.id.decode && running) {
			Result result = decode();
			if (result != null) {
				running = false;
				activity.handleDecode(result, null);
			} else {
				sendEmptyMessageDelayed(R.id.decode, FRAME_INTERVAL);
			}
		}
	}

	private Result decode() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(cameraManager.buildLuminanceSource()));
			return new MultiFormatReader().decode(bitmap, hints);
		} catch (NotFoundException e) {
			return null;
		}
	}

	void quitSynchronously() {
		running = false;
		removeMessages(R.id.decode);
	}
}
