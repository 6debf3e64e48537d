// Stand-in for the push service's client (Play services, not served here): registering with a
// sender key gives this installation a registration id, the same one for as long as it is kept.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final SharedPreferences prefs;

	private GoogleCloudMessaging(Context context) {
		prefs = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * This also runs on the main thread, where Play services throws IOException.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null) {
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		String id = prefs.getString(senderIds[0], null);
		if (id == null) {
			id = "APA91" + UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(senderIds[0], id).commit();
		}
		return id;
	}
}
