package com.welreria.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Location fixes for the screens, over the platform's location service. The last fix obtained is
 * kept for every instance; listeners are called on the main thread.
 */
public class LocationManager {

	public interface LocationUpdateListener {
		void onLocationUpdated(Location location);
	}

	/** Default wait of a network request before it gives up with a null location. */
	private static final long NETWORK_TIMEOUT = 5 * 1000L;

	/**
	 * This is static, so a fix received by one instance is returned by getCurrentBestLocation of
	 * every other instance.
	 */
	private static Location lastUsedLocation;

	private final android.location.LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationListener locationListener;
	private Runnable timeoutTask;

	public LocationManager(Context context) {
		manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Location getLastUsedLocation() {
		return lastUsedLocation;
	}

	/** The last fix, or else the newest one the platform knows; no request is made. */
	public Location getCurrentBestLocation() {
		// A held fix wins even when the providers now know a newer one.
		if (lastUsedLocation != null) {
			return lastUsedLocation;
		}
		Location best = null;
		// getProviders(true) lists only enabled providers. With none enabled, or no permission,
		// this gives null.
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				// The newest fix by time wins, whatever its accuracy.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	public boolean isNetworkEnabled() {
		return manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
	}

	public boolean isGpsEnabled() {
		return manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	public boolean isLocationSettingsEnabled() {
		return isNetworkEnabled() || isGpsEnabled();
	}

	public void requestNetworkLocation(LocationUpdateListener listener) {
		request(android.location.LocationManager.NETWORK_PROVIDER, listener, NETWORK_TIMEOUT);
	}

	/** A GPS fix; the listener gets null when none arrives within the timeout. */
	public void requestLocation(LocationUpdateListener listener, long timeout) {
		request(android.location.LocationManager.GPS_PROVIDER, listener, timeout);
	}

	private void request(String provider, final LocationUpdateListener listener, long timeout) {
		// Any earlier request of this instance is cancelled first, so only the newest listener is
		// called.
		stop();
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastUsedLocation = location;
				listener.onLocationUpdated(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// This runs after the timeout even when fixes have already arrived; only stop cancels it.
		// Until then, fixes keep reaching the listener, and so can a later null.
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				listener.onLocationUpdated(null);
			}
		};
		try {
			// A zero minimum time and distance ask for every fix. The main looper puts the
			// callbacks on the main thread, the same thread as the timeout.
			manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no permission: the timeout answers with null
		}
		handler.postDelayed(timeoutTask, timeout);
	}

	/** Removes the updates and the pending timeout: nothing more reaches the listener. */
	public void stop() {
		if (locationListener != null) {
			manager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (timeoutTask != null) {
			handler.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}
}
