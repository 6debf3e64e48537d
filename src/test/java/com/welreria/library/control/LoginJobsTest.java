/*
 * Tests sign-in, sign-out and session handling through HomeActivity and the web service. openLogin
 * taps the start menu's first entry and then feeds a GPS fix to the shadow LocationManager, so the
 * login screen can preselect the city from the location. submitLogin fills the two fields and taps
 * log in. The tests then check the logged-in menu, the bottom bar, error toasts, password
 * recovery, saved sessions, the background refresh run by UpdateInfoService, and the stopping of
 * that service on logout.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welreria.library.AppTestCase;
import com.welreria.library.R;
import com.welreria.library.api.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.TimerTask;

import com.welreria.library.api.ConfirmRechargeRequest;
import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.QueryRechargeResponse;

public class LoginJobsTest extends AppTestCase {

	/** The start menu's "registered user": the device is in Riverton, so that city comes preselected. */
	static HomeActivity openLogin() {
		// This is the same point that IntegraApiClientTest sends to getListOfCities.
		return openLogin(40.005, -3.005);
	}

	static HomeActivity openLogin(double latitude, double longitude) {
		return openLogin(startHome(), latitude, longitude);
	}

	static HomeActivity openLogin(HomeActivity home, double latitude, double longitude) {
		Location riverton = new Location(LocationManager.GPS_PROVIDER);
		riverton.setLatitude(latitude);
		riverton.setLongitude(longitude);
		// Without a time the fix would carry time zero, so it is stamped with the current time.
		riverton.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the menu tap, so the provider is on when the login screen opens.
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ListView menu = (ListView) home.findViewById(R.id.list_menu);
		// No row view is passed: the click reaches the listener with position 0 and that row's
		// item id, the "Registered user" entry.
		menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
		// The fix is simulated after the tap, so it reaches whatever the opening login screen has
		// registered for updates.
		Shadows.shadowOf(locations).simulateLocation(riverton);
		waitForScreen(home, UserLoginFragment.class);
		return home;
	}

	static HomeActivity logIn(String user, String password) {
		return submitLogin(openLogin(), user, password);
	}

	/** Fills the login screen and taps "log in". */
	static HomeActivity submitLogin(HomeActivity home, String user, String password) {
		View login = screen(home).getView();
		type(login, R.id.edit_user_name, user);
		type(login, R.id.edit_password, password);
		click(home, R.id.btn_login);
		return home;
	}

	/** Alice logs in with the device in Lakeside. */
	static HomeActivity logInInLakeside() {
		// This point gives Lakeside, whose city options shorten the main menu, as
		// cityOptionsDecideTheMainMenu checks.
		HomeActivity home = submitLogin(openLogin(41.005, -2.005), "alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);
		return home;
	}

	/** Alice logs in with "save password" ticked. */
	static HomeActivity logInSavingThePassword() {
		return logInSavingThePassword(startHome());
	}

	static HomeActivity logInSavingThePassword(HomeActivity home) {
		// The login screen must be open before the checkbox is looked up, because the box belongs
		// to that screen.
		openLogin(home, 40.005, -3.005);
		((android.widget.CheckBox) home.findViewById(R.id.chbx_save_password)).setChecked(true);
		submitLogin(home, "alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);
		return home;
	}

	@Test
	public void logInShowsTheMainMenuAndTheAccountInTheBottomBar() {
		HomeActivity home = logIn("alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);

		// Rows are checked by position: 0 is Park, 3 is Recharge and 4 is More.
		LinearLayout menu = (LinearLayout) home.findViewById(R.id.menu_list);
		assertEquals("Park", text(menu.getChildAt(0), R.id.title));
		assertEquals("Recharge", text(menu.getChildAt(3), R.id.title));
		assertEquals("More", text(menu.getChildAt(4), R.id.title));
		assertEquals("20.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));
		assertEquals("Riverton", text(home.getWindow().getDecorView(), R.id.city_descr));
		// The two pending notifications are the count that FineJobsTest starts from.
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.text_notif_count));
		assertTrue(home.findViewById(R.id.panel_login_logout).isEnabled());
		assertTrue(SessionManager.isSignedIn());
	}

	@Test
	public void cityOptionsDecideTheMainMenu() {
		HomeActivity home = logInInLakeside();

		LinearLayout menu = (LinearLayout) home.findViewById(R.id.menu_list);
		// Lakeside's options give four rows with "Leave parking" at index 1, while the Riverton
		// menu has a row at index 4.
		assertEquals(4, menu.getChildCount());
		assertEquals("Leave parking", text(menu.getChildAt(1), R.id.title));
		assertEquals("Recharge", text(menu.getChildAt(3), R.id.title));
		assertEquals("Lakeside", text(home.getWindow().getDecorView(), R.id.city_descr));
	}

	@Test
	public void loginErrorsAreShown() {
		HomeActivity home = openLogin();
		View login = screen(home).getView();
		// The keyboard's "next" comes without a key event and starts no login.
		((TextView) login.findViewById(R.id.edit_password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		assertEquals(null, lastToast());
		click(home, R.id.btn_login);
		// Empty fields are reported before any request is made, user name first, then password.
		assertEquals("Enter your user name.", lastToast());
		type(login, R.id.edit_user_name, "alice");
		click(home, R.id.btn_login);
		assertEquals("Enter your password.", lastToast());
		type(login, R.id.edit_password, "wrong");
		click(home, R.id.btn_login);
		// A wrong password has to go to the service, so the test waits for its answer.
		waitFor(() -> "Wrong user name or password.".equals(lastToast()));
		// With the service stopped, the next login fails in transport and shows the no-answer
		// toast.
		service.stop();
		type(login, R.id.edit_password, "secret1");
		click(home, R.id.btn_login);
		waitFor(() -> "The server does not answer. Try again later.".equals(lastToast()));
		assertFalse(SessionManager.isSignedIn());
	}

	@Test
	public void unknownCityBringsTheCityListBack() {
		HomeActivity home = logInSavingThePassword();
		click(home, R.id.panel_login_logout);
		// Clearing the saved cities makes the app fetch the list again, and the test later checks
		// that two cities come back.
		com.welreria.library.model.UserModel.single().saveCities(null);

		// A notification of a city the service does not know logs in in the background.
		android.content.Intent open = new android.content.Intent(home, HomeActivity.class).setAction("notification")
				.putExtra("type", "1").putExtra("city_id", "99").putExtra("f", "20130001");
		// City 99 is not among the service's cities, so the background login cannot settle on a
		// city.
		HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
		waitFor(() -> "Choose your city.".equals(lastToast()));
		assertEquals(2, com.welreria.library.model.UserModel.single().loadCities().getCities().size());
		// The background login stops at the city choice and does not leave a session behind.
		assertFalse(SessionManager.isSignedIn());

		// The user's own login afterwards goes on to the main menu.
		logInSavingThePassword(opened);
	}

	@Test
	public void logOutReturnsToTheStartMenu() {
		HomeActivity home = logIn("alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);
		click(home, R.id.panel_login_logout);
		waitForScreen(home, UserMenuFragment.class);
		assertEquals("?", text(home.getWindow().getDecorView(), R.id.balance));
		assertFalse(SessionManager.isSignedIn());
		assertEquals("You have logged out.", lastToast());
	}

	@Test
	public void recoverPassword() {
		HomeActivity home = openLogin();
		View login = screen(home).getView();
		click(home, R.id.text_forgot_password);
		// Forgot password opens the recovery form inside the same login screen.
		assertEquals(View.VISIBLE, login.findViewById(R.id.forgot_layout).getVisibility());
		click(home, R.id.btn_request);
		// An empty field is marked with an EditText error and no request is sent.
		assertEquals("This field is required.", ((android.widget.EditText) login.findViewById(R.id.edit_forgot_parameter)).getError().toString());
		type(login, R.id.edit_forgot_parameter, "nobody");
		click(home, R.id.btn_request);
		// An unknown user gets the same toast as a wrong password.
		waitFor(() -> "Wrong user name or password.".equals(lastToast()));
		type(login, R.id.edit_forgot_parameter, "alice");
		click(home, R.id.btn_request);
		waitFor(() -> "Check your e-mail.".equals(lastToast()));
	}

	@Test
	public void savedSessionStartsOnTheMainMenu() {
		HomeActivity home = logInSavingThePassword();
		// With the service stopped, the second start can rely only on saved data.
		service.stop();
		// The saved session is read from the "session" preferences under the key "session" and
		// must not hold the password in plain text.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE)
				.getString("session", "").contains("secret1"));

		HomeActivity again = startHome();
		// No wait is needed: the logged-in menu is in place as soon as startHome returns.
		assertTrue(screen(again) instanceof UserLoggedFragment);
		// The balance comes back from saved data without any request.
		assertEquals("20.00 EUR", text(again.getWindow().getDecorView(), R.id.balance));
	}

	@Test
	public void backgroundRefreshShowsTheNewBalanceAndNotifications() throws Exception {
		HomeActivity home = logIn("alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);
		// Another device recharges 10.00 with a code.
		IntegraApiClient client = new IntegraApiClient(home);
		final QueryRechargeResponse[] query = new QueryRechargeResponse[1];
		client.queryRecharge(2, "RCH1000AAAA", new Answer<QueryRechargeResponse>(r -> query[0] = r));
		waitFor(() -> query[0] != null);
		ConfirmRechargeRequest confirm = ConfirmRechargeRequest.getRequest(query[0].rechargeId, query[0].coupVal);
		final boolean[] done = new boolean[1];
		client.confirmRecharge(confirm, new Answer<com.welreria.library.api.ConfirmRechargeResponse>(r -> done[0] = true));
		waitFor(() -> done[0]);
		// The recharge alone does not refresh the bar, which still shows 20.00.
		assertEquals("20.00 EUR", text(home.getWindow().getDecorView(), R.id.balance));

		// The service is built and started by hand. Its timer task is read by reflection and run
		// at once, so the test does not wait for the timer.
		UpdateInfoService service = Robolectric.buildService(UpdateInfoService.class).create().startCommand(0, 1).get();
		Field task = UpdateInfoService.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(service)).run();
		// The refresh picks up the recharge: 20.00 plus 10.00 gives 30.00 EUR.
		waitFor(() -> "30.00 EUR".equals(text(home.getWindow().getDecorView(), R.id.balance)));
	}

	@Test
	public void logOutAfterARotationStopsTheUpdateService() {
		// The controller is kept so that the same activity can be recreated, as happens on
		// rotation.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		logInSavingThePassword(controller.get());
		org.robolectric.shadows.ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Draining the services stopped so far ensures the next stopped service checked is the one
		// that logout stops.
		while (app.getNextStoppedService() != null) {
		}
		// recreate returns a new HomeActivity, and logging out from it must still stop
		// UpdateInfoService.
		HomeActivity rotated = controller.recreate().get();
		click(rotated, R.id.panel_login_logout);
		assertEquals(UpdateInfoService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backWithAnEmptyStackOpensTheLogin() {
		HomeActivity home = logIn("alice", "secret1");
		waitForScreen(home, UserLoggedFragment.class);
		// Back on the logged-in menu with an empty back stack goes to the login screen.
		home.onBackPressed();
		waitForScreen(home, UserLoginFragment.class);
	}
}
