/*
 * Runs the app's start sequence as a test. It starts the web service on the configured URL and
 * launches HomeActivity from the launcher intent. It then drains the main looper so the first
 * screen is drawn, and prints every non-empty text of the visible view tree to standard output.
 */
package com.welreria.library;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welreria.library.control.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import webservice.WebService;

/**
 * The start command (README): starts the web service's stand-in on the app's URL setting, then
 * launches HomeActivity from the manifest's launcher intent under Robolectric and prints the
 * texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		new WebService(C.API_USER, C.API_PASSWORD, C.API_HASH_KEY).start(C.API_URL);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Adapter views are walked through their adapters instead of their children. Each row is
		// built with getView and no recycled view, so every row is printed, including rows that
		// are not laid out.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
