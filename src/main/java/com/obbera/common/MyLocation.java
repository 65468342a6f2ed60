/*
 * Gets one device position from GPS or network updates, with a timeout fallback. getLocation
 * stores the callback and registers one shared listener with each enabled provider, then starts a
 * timer. The first update cancels the timer and unregisters the listener. Otherwise the timer
 * picks the newest last-known fix and reports it. Only one request can be pending per instance,
 * because a second call overwrites the stored callback, manager and timer.
 */
package com.obbera.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot device position. getLocation asks every enabled provider (GPS, network) for an update
 * and hands the first fix to gotLocation. If none comes within TIMEOUT, the newest last-known fix
 * of those providers is handed instead (null when there is none), from the timer's thread.
 * Needs a location permission and a Looper thread.
 */
public class MyLocation {

	/**
	 * Milliseconds to wait for a live fix before falling back; 10000 is 10 seconds.
	 */
	private static final long TIMEOUT = 10000;

	private Timer timer;
	private LocationManager lm;
	private LocationResult locationResult;
	private boolean gpsEnabled, networkEnabled;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	/** Returns false, and never calls back, when no provider is enabled. */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled && !networkEnabled)
			return false;
		// A minimum time and distance of 0 ask for updates as often as possible, so the first fix
		// arrives as soon as a provider has one.
		if (gpsEnabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		if (networkEnabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
		timer = new Timer();
		// Timer tasks run on the timer's background thread, so gotLocation in the fallback case is
		// not called on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Stops the timer's thread and removes the listener before reporting, so a late
				// update does not report a second result.
				timer.cancel();
				lm.removeUpdates(listener);
				Location gps = gpsEnabled ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
				Location net = networkEnabled ? lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
				// Picks the newer of the two fixes. For example, a GPS fix with time 1000 and a
				// network fix with time 1500 give the network fix. If GPS has no fix, the network
				// fix is used even when it is null.
				if (gps == null || (net != null && net.getTime() > gps.getTime()))
					gps = net;
				locationResult.gotLocation(gps);
			}
		}, TIMEOUT);
		return true;
	}

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Cancels the timeout so that the fallback does not also call gotLocation after this
			// live fix.
			timer.cancel();
			// The same listener serves both providers, so this one call stops GPS and network
			// updates together.
			lm.removeUpdates(this);
			locationResult.gotLocation(location);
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
}
