/*
 * Builds and posts a status-bar notification from a bundle of extras. createNotification takes a
 * fresh id from a static counter, wraps an Intent to HomeActivity in a PendingIntent keyed by that
 * id, and posts the notification under the same id. Its text comes from getText, which uses the
 * "message" extra if there is one and otherwise builds a fine text from the plate and limit
 * extras.
 */
package com.welreria.library;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.welreria.library.control.HomeActivity;
import com.welreria.library.model.TicketDetails;

/**
 * A status-bar notification whose tap opens HomeActivity with the "notification" action, the
 * extras it was made with and its own "notificationId".
 */
public class IntegraNotification {

	/**
	 * Counter shared by every instance; createNotification pre-increments it, so ids start at 1
	 * within a process.
	 */
	private static int lastId = 0;

	private final Context context;
	private final Bundle extras;
	private final int icon;

	public IntegraNotification(Context context, Bundle extras, int icon) {
		this.context = context;
		// A null bundle becomes an empty one, so putExtras and getText's lookups need no null
		// checks.
		this.extras = extras != null ? extras : new Bundle();
		this.icon = icon;
	}

	public void createNotification() {
		int notificationId = ++lastId;
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setAction(GCMIntentService.ACTION_NOTIFICATION);
		intent.putExtras(extras);
		intent.putExtra("notificationId", notificationId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The notification id is the request code, which keeps each notification's PendingIntent
		// distinct; FLAG_UPDATE_CURRENT then cannot overwrite an earlier notification's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(context.getString(context.getApplicationInfo().labelRes))
				.setContentText(getText())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, builder.getNotification());
	}

	/** The message the extras carry; for a fine, its plate and the date to pay it before. */
	private String getText() {
		String message = extras.getString("message");
		// The fine text is used only when there is no message and a plate is present; with
		// neither, the content text is null.
		if (message == null && extras.getString(TicketDetails.LICENSE_PLATE) != null) {
			message = context.getString(R.string.notif_ticket_for_plate, extras.getString(TicketDetails.LICENSE_PLATE)) + " "
					+ context.getString(R.string.notif_ticket_limit, UiUtils.formatTimeDate(extras.getString(TicketDetails.LIMIT)));
		}
		return message;
	}
}
