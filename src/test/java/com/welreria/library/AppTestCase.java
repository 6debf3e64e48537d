package com.welreria.library;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welreria.library.api.IntegraApiClient;
import com.welreria.library.api.SessionManager;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.control.HomeActivity;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.UserAccountSaver;
import com.welreria.library.utils.UserLoginInformationSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import webservice.WebService;

/**
 * Each test gets a fresh app (the singletons of the last one are dropped) and a fresh web
 * service on the app's URL setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected WebService service;

	@Before
	public void startService() throws Exception {
		// Every static field typed as its own class is cleared, so the next single() call builds a
		// new instance instead of carrying the last test's state.
		for (Class<?> singleton : new Class<?>[] {SessionManager.class, UserModel.class, AppConfigurationManager.class,
				CityDataSaver.class, UserAccountSaver.class, UserLoginInformationSaver.class, PlateNumbersManager.class}) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These statics are not of their own class's type, so they are named one by one;
		// getDeclaredField throws if either is renamed.
		for (Field field : new Field[] {LocationManager.class.getDeclaredField("lastUsedLocation"),
				IntegraApp.class.getDeclaredField("registrationId")}) {
			field.setAccessible(true);
			field.set(null, null);
		}
		// stopService runs after every test, pass or fail, so no test inherits a running service.
		service = new WebService(C.API_USER, C.API_PASSWORD, C.API_HASH_KEY).start(C.API_URL);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** HomeActivity as the launcher starts it. */
	protected static HomeActivity startHome() {
		// The intent comes from the manifest's launcher entry, so the activity starts as a tap on
		// its icon would start it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// Runs the work setup posted, so the first screen is in place when this returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	protected static Fragment screen(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment);
	}

	/** Waits until the screen in the fragment container is of the given class. */
	protected static void waitForScreen(final HomeActivity home, final Class<?> screen) {
		waitFor(() -> screen.isInstance(screen(home)));
	}

	protected static void click(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		// Idling after the click means the click's posted work is done when the helper returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the row of a list whose item id is itemId, as a tap would. */
	protected static void pick(HomeActivity home, int listId, long itemId) {
		android.widget.ListView list = (android.widget.ListView) screen(home).getView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == itemId) {
				// A row built without a convertView stands in for the tapped view; the test fails
				// below if no row has the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no item " + itemId);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The message of the dialog shown last, or null. */
	protected static String dialogMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// No dialog and a dismissed one both give null.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Points the stand-in camera at a preview frame that shows the code: raw luminance bytes,
	 * 640x480, the code drawn black on white in the middle.
	 */
	protected static void cameraShows(String text, com.google.zxing.BarcodeFormat format) throws Exception {
		// QR codes are drawn 240x240, other formats as a 400x120 strip, centred in the 640x480
		// frame.
		com.google.zxing.common.BitMatrix code = new com.google.zxing.MultiFormatWriter().encode(text, format,
				format == com.google.zxing.BarcodeFormat.QR_CODE ? 240 : 400, format == com.google.zxing.BarcodeFormat.QR_CODE ? 240 : 120);
		byte[] frame = new byte[640 * 480];
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Row-major index shifted by half the spare room: a 240x240 code starts at row
					// (480 - 240) / 2 = 120, column (640 - 240) / 2 = 200.
					frame[(y + (480 - code.getHeight()) / 2) * 640 + x + (640 - code.getWidth()) / 2] = 0;
				}
			}
		}
		java.io.File file = java.io.File.createTempFile("frame", ".y");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), frame);
		// System properties outlive the test, so later tests in the same JVM see this frame until
		// cameraShows is called again.
		System.setProperty("camera.frame", file.getPath());
	}

	/**
	 * Runs the scanner the screen started for a result, and hands its answer back to the screen.
	 */
	protected static void scan(HomeActivity home) {
		// Null, and so a NullPointerException below, if the screen started no activity for a
		// result.
		org.robolectric.shadows.ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
		org.robolectric.android.controller.ActivityController<com.welreria.library.control.QRScanActivity> scanner =
				Robolectric.buildActivity(com.welreria.library.control.QRScanActivity.class, started.intent).setup();
		// The result code and intent are read only once the scanner is finishing.
		waitFor(() -> scanner.get().isFinishing());
		org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(scanner.get());
		// The result goes back under the started intent, so it pairs with the request the home
		// activity made.
		Shadows.shadowOf(home).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock going as the real one does, until the condition holds, as
	 * the web service's answers come in.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 20 ms looper time each, about 10 s, before the test fails.
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The real sleep lets answers on other threads arrive; idleFor only moves the
				// looper's clock.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** An answer of the web service client that hands the response on; a transport error fails. */
	protected static class Answer<T> implements IntegraApiClient.ApiCallback<T> {
		private final Consumer<T> consumer;

		public Answer(Consumer<T> consumer) {
			this.consumer = consumer;
		}

		@Override
		public void callback(T response) {
			consumer.accept(response);
		}

		@Override
		public void error() {
			// A test using Answer expects the server to be reached, so an error throws instead of
			// passing nothing on.
			throw new AssertionError("transport error");
		}
	}
}
