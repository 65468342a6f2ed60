/*
 * Class with no state and no methods; its constructor discards all three arguments.
 */
package com.obbera.common;

import android.content.Context;

/**
 * Created by some screens with a context, an image size and the HTTPS keystore's raw resource;
 * nothing reads them back.
 */
public class ImageLoader {

	public ImageLoader(Context context, int size, int keyStoreResId) {
	}
}
