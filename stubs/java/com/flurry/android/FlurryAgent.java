// Stand-in for the Flurry Analytics SDK: not rebuilt, every call is a no-op.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean enabled) {
	}

	public static void setLogLevel(int level) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	/**
	 * Empty here, while the real agent sets up analytics with this key.
	 */
	public static void init(Context context, String apiKey) {
	}

	public static void onEvent(String event) {
	}

	public static void onStartSession(Context context) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void setContinueSessionMillis(long millis) {
	}
}
