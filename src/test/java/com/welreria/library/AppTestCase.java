package com.welreria.library;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.welreria.library.api.SessionManager;
import com.welreria.library.api.util.PlateNumbersManager;
import com.welreria.library.model.UserModel;
import com.welreria.library.utils.CityDataSaver;
import com.welreria.library.utils.UserAccountSaver;
import com.welreria.library.utils.UserLoginInformationSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
		for (Class<?> singleton : new Class<?>[] {SessionManager.class, UserModel.class, AppConfigurationManager.class,
				CityDataSaver.class, UserAccountSaver.class, UserLoginInformationSaver.class, PlateNumbersManager.class}) {
			for (Field field : singleton.getDeclaredFields()) {
				if (field.getType() == singleton) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		service = new WebService(C.API_USER, C.API_PASSWORD, C.API_HASH_KEY).start(C.API_URL);
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds, as the web service's answers come in. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
