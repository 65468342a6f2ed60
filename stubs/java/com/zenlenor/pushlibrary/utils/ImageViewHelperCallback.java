// Stand-in for the push/banner library's image-load callback.
package com.zenlenor.pushlibrary.utils;

public interface ImageViewHelperCallback {
	void onFinished(boolean success);
}
