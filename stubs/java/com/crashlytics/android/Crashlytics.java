// Stand-in for the Crashlytics crash-reporting SDK: not rebuilt, reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	/**
	 * Empty here; the real SDK starts crash reporting.
	 */
	public static void start(Context context) {
	}
}
