/*
 * Handles incoming push messages on the IntentService worker thread. It logs all extras, reads the
 * numeric type extra, and picks a fine or parking icon for the known types. It then hands the
 * extras and icon to IntegraNotification. Unknown or unparsable types only produce a warning, and
 * afterwards the wake lock is released.
 */
package com.welreria.library;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.welreria.library.utils.Log;

import java.util.Set;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends IntentService {

	public static final String TAG = "GCMIntentService";

	public static final String ACTION_NOTIFICATION = "notification";

	/**
	 * bundle type: 0=nothing, 1=fined, 2=parking exhausted, 3=parked.
	 */
	public static final String EXTRA_TYPE = "type";

	public static final int TYPE_NONE = 0;
	public static final int TYPE_FINED = 1;
	public static final int TYPE_PARKING_EXHAUSTED = 2;
	public static final int TYPE_PARKED = 3;


	public GCMIntentService() {
		super("GcmIntentService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();

		Log.d(TAG, "Received push message, args:" + enumerateBundle(extras));

        int type = TYPE_NONE;

        // A missing or non-numeric type extra makes parseInt throw NumberFormatException. The
        // exception is logged, type stays TYPE_NONE, and that value then reaches the default
        // branch.
        try {
            type = Integer.parseInt(intent.getStringExtra(EXTRA_TYPE));
        } catch (NumberFormatException nfex) {
            android.util.Log.e(TAG, android.util.Log.getStackTraceString(nfex));
        }

        int iconId = 0;

        switch (type) {
            case TYPE_FINED:
                iconId = R.drawable.ic_fine_notification;
                break;
            case TYPE_PARKED:
            case TYPE_PARKING_EXHAUSTED:
                iconId = R.drawable.ic_park_notification;
                break;
            default:
                Log.w(TAG, "Unsupported push type (" + type + ")");
        }

        // iconId stays 0 for unsupported types, so no notification is built.
        if (iconId > 0) {
            IntegraNotification in = new IntegraNotification(this, extras, iconId);
            in.createNotification();
        }

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}


	/**
	 * Returns an empty string for a null bundle.
	 */
	private String enumerateBundle(Bundle bundle) {

		StringBuilder sb = new StringBuilder();

		if (null != bundle) {
			Set<String> keys = bundle.keySet();

			for (String key : keys)
				sb.append(key).append('=').append(bundle.get(key)).append('\n');
		}

		return sb.toString();
	}
}
