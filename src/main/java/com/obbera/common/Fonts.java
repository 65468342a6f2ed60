/*
 * Lazily loads the bundled Helvetica typeface once and caches it for the lifetime of the process.
 */
package com.obbera.common;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {

	private static Typeface helvetica;

	/**
	 * Loads the asset helvetica.ttf once and reuses it.
	 */
	public static Typeface getHelvetica(Context context) {
		// This check is not synchronized, so concurrent first calls may each create a Typeface,
		// and the last one assigned is the one kept.
		if (helvetica == null) {
			helvetica = Typeface.createFromAsset(context.getAssets(), "helvetica.ttf");
		}
		return helvetica;
	}
}
