/*
 * Prepares the Robolectric environment the way a real device looks to the app, and drives the main
 * looper against wall-clock time. install must run before the app starts: it gives the app's own
 * package a signature and makes URLConnection.getContent hand back the response stream. run
 * alternates looper idling with real sleeps, so threads doing network work or timers can finish
 * and post back before the caller asserts.
 */
package com.obbera.fidelio;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/** What a device gives the app and the tests: an installed, signed package, and a main looper that runs in real time. */
public final class Device {

	private Device() {
	}

	/**
	 * An installed app carries a signing certificate, which MainActivity reads at start. As on Android,
	 * URLConnection.getContent gives the body's stream whatever its type; the JVM would give an AWT
	 * image producer for an image.
	 */
	public static void install() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info is changed in place, so the app's later package manager lookups
		// see the new signatures.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		try {
			// The content handler factory can be set only once per JVM and a second call throws an
			// Error, which is swallowed so install can be called before every test.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/** Runs the main looper for about the given time, letting background work (network, timers) post back to it. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each round advances the looper by 50 ms, then sleeps 50 ms of real time; run(300)
			// therefore does about three rounds of each, since the loop checks wall-clock time
			// only.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the run early instead of propagating.
				return;
			}
		}
	}
}
