/*
 * Screen-width lookup and a helper that saves a bitmap to a file as PNG.
 */
package com.obbera.common;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Width in pixels for the current orientation, so the value changes when the device rotates.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Writes the bitmap to file as PNG. Errors are only printed.
	 */
	public static void storeImage(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// The caller gets no failure signal; a failed write leaves the file missing, empty or
			// partly written.
			e.printStackTrace();
		}
	}
}
