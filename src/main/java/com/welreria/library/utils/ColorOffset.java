/*
 * Holds the per-channel difference that RgbColor.getColorOffset computes as finish minus start, so
 * each value lies in -255..255; red going from 200 to 50 gives -150.
 */
package com.welreria.library.utils;

/**
 * Signed per-channel difference between two colours.
 */
public class ColorOffset {
	private final int redOffset;
	private final int greenOffset;
	private final int blueOffset;

	public ColorOffset(int redOffset, int greenOffset, int blueOffset) {
		this.redOffset = redOffset;
		this.greenOffset = greenOffset;
		this.blueOffset = blueOffset;
	}

	public int getRedOffset() {
		return redOffset;
	}

	public int getGreenOffset() {
		return greenOffset;
	}

	public int getBlueOffset() {
		return blueOffset;
	}
}
