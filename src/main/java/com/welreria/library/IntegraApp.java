package com.welreria.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.TimeZone;

/**
 * The application: keeps the application context and reads the app's settings, the
 * {@code <meta-data>} of the manifest's application element, into C.
 */
public class IntegraApp extends Application {

	/**
	 * This is set in onCreate. Every static getter below reads it, so none may run before the
	 * application is created.
	 */
	private static Context context;
	/**
	 * It starts empty, so the getters fall back to their defaults when the manifest has no
	 * meta-data.
	 */
	private static Bundle settings = new Bundle();
	private static String registrationId;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		try {
			// Without GET_META_DATA, metaData is not filled in.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				settings = info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no settings: C keeps nulls
		}
		// A key missing from the meta-data gives null for that constant.
		C.setApplicationConstants(settings.getString("api_url"), settings.getString("gcm_sender_key"),
				settings.getString("gcm_api_key"), settings.getString("api_user"),
				settings.getString("api_password"), settings.getString("api_hash_key"));
	}

	public static Context getContext() {
		return context;
	}

	/** The device id, or the Android id where the platform withholds it. */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephony.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			// not readable by a normal app since API 29
		}
		// This is reached when getDeviceId gives null or throws.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@SuppressWarnings("deprecation")
	public static String getWifiMac() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppName() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getLogName() {
		return "IntegraLog";
	}

	/** The push id the push service gives this device for the sender key; null while it can't be had. */
	public static String getRegistrationId() {
		// The id is cached only after a successful register. After an IOException it stays null
		// and the next call tries again. register is a blocking network call, so it must not run
		// on the main thread.
		if (registrationId == null) {
			try {
				registrationId = GoogleCloudMessaging.getInstance(context).register(C.GCM_SENDER_KEY);
			} catch (IOException e) {
				com.welreria.library.utils.Log.e("IntegraApp", e.toString());
			}
		}
		return registrationId;
	}

	/** The device's offset from UTC: UTC+2 gives 120. */
	public static int getUTCOffsetInMinutes() {
		// The offset is taken at the current instant, so daylight saving is included. Integer
		// division drops leftover seconds. UTC+5:30 gives 330.
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/** Default payment method: 1 credit card, 2 PayPal. */
	public static Integer getPaymentMethod() {
		// Bundle.getInt also returns the default when the key holds a value that is not an int.
		return settings.getInt("payment_method", 1);
	}

	/** Default subscription type: 1 prepayment, 2 per transaction. */
	public static Integer getSubscriptionMethod() {
		return settings.getInt("subscription_method", 1);
	}

	public static boolean IsSubTypeSelEnabled() {
		return settings.getBoolean("sub_type_sel_enabled", false);
	}

	public static boolean IsPayMethSelEnabled() {
		return settings.getBoolean("pay_meth_sel_enabled", false);
	}
}
