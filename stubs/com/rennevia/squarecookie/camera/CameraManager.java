// Stand-in for the scanner library's camera manager. The camera is a device: the preview frame
// is read from the file the system property "camera.frame" names, raw luminance bytes (the Y
// plane a camera delivers), camera.frame.width x camera.frame.height (default 640x480).
package com.rennevia.squarecookie.camera;

import android.content.Context;
import android.graphics.Rect;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class CameraManager {
	private final int width = Integer.getInteger("camera.frame.width", 640);
	private final int height = Integer.getInteger("camera.frame.height", 480);
	private Rect framingRect;

	public CameraManager(Context context) {
	}

	/** The part of the screen to scan; the stand-in's frame has no screen, so it scans it whole. */
	public void setManualFramingRect(Rect rect) {
		framingRect = rect;
	}

	/** The current preview frame; a missing frame file is a black frame. */
	public PlanarYUVLuminanceSource buildLuminanceSource() {
		byte[] data = new byte[width * height];
		String path = System.getProperty("camera.frame");
		if (path != null) {
			try {
				byte[] frame = Files.readAllBytes(new File(path).toPath());
				System.arraycopy(frame, 0, data, 0, Math.min(frame.length, data.length));
			} catch (IOException e) {
				// no frame from the camera
			}
		}
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
