/*
 * Thin static wrappers that pass every call straight through to android.util.Log with the same
 * arguments.
 */
package com.obbera.common;

/**
 * Forwards to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
