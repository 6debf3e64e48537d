package com.welreria.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm set when a parking is confirmed: posts the "parking about to expire" notification
 * with the parking's extras.
 */
public class ParkingExpireReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null extras become an empty Bundle in IntegraNotification, and the notification then has
		// no text.
		new IntegraNotification(context, intent.getExtras(), R.drawable.ic_park_notification).createNotification();
	}
}
