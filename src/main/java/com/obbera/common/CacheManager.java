/*
 * Persistent cache that keeps the last response body of each URL in one private preferences file.
 * A single shared instance is created on first use, and the URL itself serves as the key. Reads
 * and writes ignore their context argument and skip null URLs.
 */
package com.obbera.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last response body of each URL in a preferences file, so it survives restarts.
 */
public class CacheManager {

	private static final String PREFS_NAME = "ws_cache";

	private static CacheManager instance;

	private SharedPreferences mPreferences;

	private CacheManager(Context context) {
		// Takes the application context so that the process-wide instance does not keep a
		// reference to an activity.
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context creates the instance, and the contexts of later calls are
	 * ignored. The method is synchronized so that two threads cannot create two instances.
	 */
	public static synchronized CacheManager sharedCacheManager(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	/**
	 * Returns the stored body for url, or null when there is none.
	 */
	public String getCacheEntry(String url, Context context) {
		if (url == null) {
			return null;
		}
		return mPreferences.getString(url, null);
	}

	public void putCacheEntry(String url, String content, Context context) {
		if (url == null) {
			return;
		}
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so an immediate getCacheEntry already sees the new body.
		mPreferences.edit().putString(url, content).apply();
	}
}
