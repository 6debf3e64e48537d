/*
 * Launches HomeActivity as the launcher does, with nobody signed in, and checks the signed-out
 * bottom bar, the version string and the two-entry start menu.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.welreria.library.AppTestCase;
import com.welreria.library.R;

import org.junit.Test;

public class HomeActivityStartTest extends AppTestCase {

	@Test
	public void launcherStartsSignedOutOnTheStartMenu() {
		HomeActivity home = startHome();
		View window = home.getWindow().getDecorView();

		assertEquals("?", text(window, R.id.balance));
		assertEquals("1.0", text(window, R.id.app_version_string));
		ListView menu = (ListView) home.findViewById(R.id.list_menu);
		// The menu's adapter holds MenuItem objects, so titles are read from the items and not
		// from row views.
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals("Registered user", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
		assertEquals("New user", ((MenuItem) menu.getAdapter().getItem(1)).getTitle().toString());
	}
}
