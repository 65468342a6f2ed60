// Stand-in for the GCM client helper's GCMRegistrar: registration ids are issued on the device, no Google server is called.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	/**
	 * Passes on any device: no Google services are needed here.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Passes: the registration is delivered straight to the app's GCMIntentService.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		// Unlike the library, a stored id is kept after an app version change instead of being
		// cleared.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Issues a new registration id and hands it to the app's GCMIntentService, as a REGISTRATION
	 * intent from GCMBroadcastReceiver would.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = serviceIntent(context, ACTION_REGISTRATION);
		// A fresh random id on every call, delivered straight to the service; the library asks the
		// GCM servers and gets the id back by broadcast.
		intent.putExtra(EXTRA_REGISTRATION_ID, "local-" + UUID.randomUUID());
		context.startService(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * An intent for the app's own service, named <package>.GCMIntentService.
	 */
	static Intent serviceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
