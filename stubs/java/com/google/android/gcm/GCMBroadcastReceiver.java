// Stand-in for the GCM client helper's GCMBroadcastReceiver: forwards push intents to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts <package>.GCMIntentService with the RECEIVE or REGISTRATION intent's action and extras.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!GCMRegistrar.ACTION_RECEIVE.equals(action) && !GCMRegistrar.ACTION_REGISTRATION.equals(action))
			return;
		Intent service = GCMRegistrar.serviceIntent(context, action);
		service.putExtras(intent);
		// Starts the service without taking the wake lock that the library's receiver takes first.
		context.startService(service);
	}
}
