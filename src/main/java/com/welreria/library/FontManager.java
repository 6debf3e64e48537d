/*
 * Loads the geneva.ttf typeface from the app's assets once, on the first single() call, and shares
 * that instance afterwards.
 */
package com.welreria.library;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

	static private FontManager instance = null;

	public final Typeface GENEVA;



	private FontManager(Context ctx) {
		GENEVA = Typeface.createFromAsset(ctx.getAssets(), "fonts/geneva.ttf");
	}


	public static FontManager single() {
		if (null == instance) {
			instance = new FontManager(IntegraApp.getContext());
		}
		return instance;
	}
}
