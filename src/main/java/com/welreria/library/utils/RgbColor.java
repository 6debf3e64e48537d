package com.welreria.library.utils;

import android.graphics.Color;

/**
 * The red, green and blue channels (0..255) of a colour.
 */
public class RgbColor {
	private final int red;
	private final int green;
	private final int blue;

	/**
	 * Alpha is dropped, so colours that differ only in alpha give equal channels.
	 */
	public RgbColor(int color) {
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	/**
	 * The signed difference of each channel from this colour to the finish colour.
	 */
	public ColorOffset getColorOffset(RgbColor finish) {
		// Example: red 200 to a finish of 50 gives -150. Each offset lies in -255..255.
		return new ColorOffset(finish.red - red, finish.green - green, finish.blue - blue);
	}
}
