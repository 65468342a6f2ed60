/*
 * Dialog subclass that adds nothing beyond the constructor taking a context.
 */
package com.obbera.common;

import android.app.Dialog;
import android.content.Context;

public class Twitter_Dialog extends Dialog {

	public Twitter_Dialog(Context context) {
		super(context);
	}
}
