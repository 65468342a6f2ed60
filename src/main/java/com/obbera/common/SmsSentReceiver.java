/*
 * Receives the broadcast sent when the platform finishes sending an SMS, and shows a short toast
 * saying whether it succeeded.
 */
package com.obbera.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows a toast for the sent result code set by the SMS sender. Any code other than RESULT_OK
 * is a sending error.
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The result code is the one the SMS sender set on the broadcast.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, "SMS not sent", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
