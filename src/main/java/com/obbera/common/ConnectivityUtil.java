/*
 * Tells whether the device currently has a connected active network.
 */
package com.obbera.common;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(ConnectivityManager connectivityManager) {
		// This is null when no network is active, which the check below treats as offline.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
