/*
 * Handles GCM registration and incoming pushes. Registration stores the id in regId and posts it,
 * together with the device's ANDROID_ID, to the push server. A message with "advanced" reads the
 * popup description, copies it into PushPopupActivity's static fields and starts that activity.
 * Any other message stores "typePush" and "idPush" as text files for MainActivity to read, then
 * posts a notification that reopens MainActivity with isPush "true".
 */
package com.obbera.fidelio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obbera.common.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Receives the GCM registration and the push messages. A message carries either "advanced" (the
 * name of an XML file under Constant.ADVANCED_PUSH_BASE_URL, with "idEnvoi" and "appId" for the
 * click tracking), which opens PushPopupActivity, or "typePush" ("w", "c", "lc") and "idPush",
 * stored under those names, with the "message" text shown in a notification that opens
 * MainActivity with isPush "true".
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Notification channel id, used only on Android 8 and later.
	 */
	private static final String CHANNEL = "push";

	/**
	 * Last registration id received; static, so it is lost when the process ends.
	 */
	public static String regId;

	public GCMIntentService() {
		// Messages from other sender ids are not delivered to this service.
		super(Constant.GCM_PUSH_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// addDevice does blocking HTTP; GCMBaseIntentService calls these callbacks off the main
		// thread.
		regId = registrationId;
		addDevice(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Only the local "registered on server" flag is cleared; the server is not told.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "GCM error: " + errorId);
	}

	/**
	 * Registers the device on the push server; marks it registered there only on HTTP 200. Blocks:
	 * not for the main thread.
	 */
	public static void addDevice(Context context, String regId) {
		// ANDROID_ID identifies the device to the push server alongside the registration id.
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String url = Constant.SERVER_URL + "add_device.php?regId=" + regId + "&udid=" + udid + "&os=android";
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url));
			// Any other status or an exception leaves the device unmarked, so it can be registered
			// again later.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (Exception e) {
			Log.e(TAG, "addDevice", e);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String advanced = intent.getStringExtra("advanced");
		// An advanced push takes priority: no notification is shown and typePush and idPush are
		// left untouched.
		if (advanced != null) {
			showAdvancedPush(context, intent, advanced);
			return;
		}
		// Saved before the notification, so MainActivity finds them when it is opened from it. A
		// missing extra is passed on as null.
		Utils.saveTextFile("typePush", intent.getStringExtra("typePush"), context);
		Utils.saveTextFile("idPush", intent.getStringExtra("idPush"), context);

		// NEW_TASK is required to start an activity from a non-activity context such as this
		// service.
		Intent open = new Intent(context, MainActivity.class).putExtra("isPush", "true")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist from Android 8; creating one that already exists does not change it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Fidelio", NotificationManager.IMPORTANCE_DEFAULT));
		// Fixed id 1: a newer push replaces the previous notification instead of stacking.
		nm.notify(1, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(R.drawable.fideliopush)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, 0))
				.setAutoCancel(true)
				.build());
	}

	private void showAdvancedPush(Context context, Intent intent, String advanced) {
		AdvancedPushData data = Constant.getXMLFromAdvancedPush(Constant.ADVANCED_PUSH_BASE_URL + advanced);
		// A popup needs both buttons; if either is missing the push is only logged.
		if (data == null || data.getPositiveButton() == null || data.getNegativeButton() == null) {
			Log.e(TAG, "advanced push not readable: " + advanced);
			return;
		}
		// Static fields are the hand-off: they must all be set before startActivity, and a newer
		// push overwrites them.
		PushPopupActivity.title = data.getTitle();
		PushPopupActivity.content = data.getContent();
		PushPopupActivity.image = data.getImage();
		PushPopupActivity.icon = data.getIcon();
		PushPopupActivity.positiveButton = data.getPositiveButton().getLibelle();
		PushPopupActivity.positiveButtonAction = data.getPositiveButton().getLien();
		PushPopupActivity.positiveButtonActionType = data.getPositiveButton().getType();
		PushPopupActivity.positiveButtonPosition = data.getPositiveButton().getPosition();
		// Only the label and link are copied for the negative button; its type and position are
		// not passed on.
		PushPopupActivity.negativeButton = data.getNegativeButton().getLibelle();
		PushPopupActivity.negativeButtonAction = data.getNegativeButton().getLien();
		PushPopupActivity.idEnvoi = intent.getStringExtra("idEnvoi");
		PushPopupActivity.appId = intent.getStringExtra("appId");
		PushPopupActivity.deviceToken = GCMRegistrar.getRegistrationId(context);
		// MainActivity's last known coordinates go with the click tracking as strings.
		PushPopupActivity.latitude = String.valueOf(MainActivity.lat);
		PushPopupActivity.longitude = String.valueOf(MainActivity.lang);
		context.startActivity(new Intent(context, PushPopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
