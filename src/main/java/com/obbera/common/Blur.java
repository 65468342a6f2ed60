/*
 * Box blur on an ARGB_8888 copy of the bitmap; the source is left untouched. The pixels are
 * blurred horizontally into a temporary array and then vertically back into the pixel array. This
 * makes two passes of O(w*h*radius) work instead of one two-dimensional window. The context
 * parameter is not read.
 */
package com.obbera.common;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	/**
	 * Returns a blurred copy of source: each pixel becomes the mean of the pixels within radius,
	 * first along rows, then along columns.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Horizontal pass: h lines of w pixels, where line l starts at l*w and neighbours are 1
		// apart.
		blurLines(pixels, temp, h, w, w, 1, radius);
		// Vertical pass over the horizontal result: w lines of h pixels, where line l starts at
		// column l and neighbours are w apart.
		blurLines(temp, pixels, w, h, 1, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Writes to out, for each pixel of each line, the per-channel mean of the in pixels within
	 * radius along that line. The lineStep and step parameters let one loop serve both rows and
	 * columns.
	 */
	private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the line ends, so edge pixels average fewer samples.
				// For example, with radius 2 and i = 0, k runs from 0 to 2 and n is 3, where an
				// interior pixel gets n = 5.
				int end = Math.min(length - 1, i + radius);
				for (int k = Math.max(0, i - radius); k <= end; k++) {
					int p = in[l * lineStep + k * step];
					// Unsigned shift, so an alpha of 255 is read as 255 rather than as a negative
					// number.
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				// Integer division truncates each channel mean; for example, samples of 10, 11 and
				// 11 give 32 / 3 = 10.
				out[l * lineStep + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
