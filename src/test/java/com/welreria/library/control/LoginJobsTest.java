package com.welreria.library.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welreria.library.AppTestCase;
import com.welreria.library.R;
import com.welreria.library.api.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class LoginJobsTest extends AppTestCase {

	/** The start menu's "registered user": the device is in Riverton, so that city comes preselected. */
	static HomeActivity openLogin() {
		HomeActivity home = startHome();
		Location riverton = new Location(LocationManager.GPS_PROVIDER);
		riverton.setLatitude(40.005);
		riverton.setLongitude(-3.005);
		riverton.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ListView menu = (ListView) home.findViewById(R.id.list_menu);
		menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
		Shadows.shadowOf(locations).simulateLocation(riverton);
		waitForScreen(home, UserLoginFragment.class);
		return home;
	}

	static HomeActivity logIn(String user, String password) {
		HomeActivity home = openLogin();
		View login = screen(home).getView();
		type(login, R.id.edit_user_name, user);
		type(login, R.id.edit_password, password);
		click(home, R.id.btn_login);
		return home;
	}

	@Test
	public void logInShowsTheMainMenuAndTheAccountInTheBottomBar() {
		HomeActivity home = logIn("alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);

		LinearLayout menu = (LinearLayout) home.findViewById(R.id.menu_list);
		assertEquals("Park", text(menu.getChildAt(0), R.id.title));
		assertEquals("Recharge", text(menu.getChildAt(3), R.id.title));
		assertEquals("More", text(menu.getChildAt(4), R.id.title));
		assertEquals("20.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
		assertEquals("Riverton", text(home.getWindow().getDecorView(), R.id.city_descr));
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.text_notif_count));
		assertTrue(home.findViewById(R.id.panel_login_logout).isEnabled());
		assertTrue(SessionManager.isSignedIn());
	}
}
