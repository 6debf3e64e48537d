package com.welreria.library.control;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.welreria.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityStartTest {

	@Test
	public void launcherStartsSignedOutOnTheStartMenu() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.welreria.gparkme");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		HomeActivity activity = controller.get();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("?", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_version_string)).getText().toString());
		ListView menu = (ListView) activity.findViewById(R.id.list_menu);
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals("Registered user", ((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		assertEquals("New user", ((android.view.MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
	}
}
