package com.obbera.common;

import android.content.Context;

/**
 * Holds the settings for loading images: a context, a size and the raw resource of the
 * keystore used for HTTPS.
 */
public class ImageLoader {

	private Context mContext;
	private int mSize;
	private int mKeyStoreResId;

	public ImageLoader(Context context, int size, int keyStoreResId) {
		mContext = context;
		mSize = size;
		mKeyStoreResId = keyStoreResId;
	}
}
