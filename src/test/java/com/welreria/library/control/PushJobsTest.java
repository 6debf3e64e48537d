/*
 * Simulates push messages reaching the app and checks what their notifications open. push builds a
 * RECEIVE broadcast from key/value pairs, lets the receiver start GCMIntentService, runs its
 * handler directly and returns every notification posted so far. Tests tap a notification by
 * handing its saved intent to a HomeActivity, either the running one or a new one built from it,
 * and check the screen reached when signed in, signed out with saved credentials, signed out
 * without them, and on a fresh install.
 */
package com.welreria.library.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.welreria.library.AppTestCase;
import com.welreria.library.C;
import com.welreria.library.GCMIntentService;
import com.welreria.library.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

public class PushJobsTest extends AppTestCase {

	/**
	 * The push service delivers a message: the receiver hands it to GCMIntentService, which posts
	 * its notifications; returns what they open when tapped.
	 */
	static List<Notification> push(String... extras) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Extras are read as pairs, key then value, so the argument count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		// Only the push service, which holds the SEND permission, can reach the receiver.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(message);
		waitFor(() -> true);
		Intent started;
		// Started services are taken off the queue until the one for GCMIntentService appears;
		// others started earlier are skipped.
		do {
			started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		// The service's own worker thread would run this.
		java.lang.reflect.Method handle = GCMIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, started);
		// All notifications the manager holds are returned, not only those of this call.
		return Shadows.shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static Intent tap(Notification notification) {
		return Shadows.shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void signedInAFinePushOpensItsSummary() throws Exception {
		HomeActivity home = ParkJobsTest.signedIn("alice", "secret1");
		// The registration id the client obtains must match the push id stored for the signed-in
		// user.
		assertEquals(GoogleCloudMessaging.getInstance(home).register(C.GCM_SENDER_KEY), service.getPushId("alice"));

		// A message of type 9 posts nothing, while type 1 (a fine) posts exactly one notification.
		assertTrue(push("type", "9", "f", "20130001", "city_id", "1").isEmpty());
		List<Notification> posted = push("type", "1", "f", "20130001", "city_id", "1");
		assertEquals(1, posted.size());
		home.onNewIntent(tap(posted.get(0)));
		waitForScreen(home, TicketSummaryFragment.class);
		assertEquals("15.00 EUR", text(screen(home).getView(), R.id.amount));
	}

	@Test
	public void signedOutWithSavedCredentialsLogsInInTheBackground() throws Exception {
		HomeActivity home = LoginJobsTest.logInSavingThePassword();
		click(home, R.id.panel_login_logout);

		List<Notification> posted = push("type", "2", "city_id", "1", "p", "1234ABC", "g", "101", "ad", "1",
				"adesc", "Standard", "bd", "100000010130", "q", "60", "cur", "EUR", "t", "30", "ed", "103000010130");
		// A new activity is started from the tapped intent, as after sign-out no screen is waiting
		// for it.
		HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, tap(posted.get(0))).setup().get();
		waitForScreen(opened, UserParkSummaryIncreaseFragment.class);
		assertEquals("1234ABC", text(screen(opened).getView(), R.id.license_plate));
		assertEquals("Your parking is about to end", text(screen(opened).getView(), R.id.screen_title));
	}

	@Test
	public void signedOutWithoutThemTheLoginComesFirst() throws Exception {
		// Last signed in in Lakeside; the notification is of a Riverton fine.
		HomeActivity home = LoginJobsTest.logInInLakeside();
		click(home, R.id.panel_login_logout);

		List<Notification> posted = push("type", "1", "f", "20130005", "city_id", "1");
		home.onNewIntent(tap(posted.get(0)));
		loginOnTheNotificationsLoginScreen(home);
		// After login through the notification, the city switches from Lakeside to the fine's
		// city.
		assertEquals("Riverton", text(home.getWindow().getDecorView(), R.id.city_descr));
	}

	@Test
	public void onAFreshInstallTheLoginScreenOpensWithoutACityList() throws Exception {
		HomeActivity home = startHome();
		List<Notification> posted = push("type", "1", "f", "20130005", "city_id", "1");
		home.onNewIntent(tap(posted.get(0)));
		loginOnTheNotificationsLoginScreen(home);
	}

	private static void loginOnTheNotificationsLoginScreen(HomeActivity home) {
		waitForScreen(home, UserLoginFragment.class);
		LoginJobsTest.submitLogin(home, "alice", "secret1");
		waitForScreen(home, TicketSummaryFragment.class);
		// Both signed-out paths must end on the fine summary for 5.00 once the login is submitted.
		assertEquals("5.00 EUR", text(screen(home).getView(), R.id.amount));
	}
}
