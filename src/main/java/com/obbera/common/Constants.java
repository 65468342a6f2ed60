/*
 * Shared constants: the analytics key, one Random instance for the whole app, and the ad service
 * URL read from the string resources.
 */
package com.obbera.common;

import android.content.Context;

import com.obbera.fidelio.R;

import java.util.Random;

public class Constants {

	/** Flurry API key given to FlurryAgent.init. */
	public static final String FluryFidelioAndr = "FLURRY_API_KEY";

	/**
	 * Mutable and shared by every caller; it is not reseeded anywhere in this class.
	 */
	public static Random random = new Random();

	/** URL of the interstitial and banner service. */
	public static String getUrlPub(Context context) {
		return context.getString(R.string.url_pub);
	}
}
