// Stand-in for the push/banner library's UrlImageViewHelper (image URL into an ImageView), loading through Glide.
package com.zenlenor.pushlibrary.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class UrlImageViewHelper {

	/**
	 * Loads the image at url into imageView in the background. Call it on the main thread; the
	 * callback, which may be null, runs there too once the load has succeeded or failed.
	 */
	public static void setUrlDrawable(ImageView imageView, String url, final ImageViewHelperCallback callback) {
		Glide.with(imageView.getContext()).load(url).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				if (callback != null)
					callback.onFinished(false);
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
					boolean isFromMemoryCache, boolean isFirstResource) {
				if (callback != null)
					callback.onFinished(true);
				return false;
			}
		}).into(imageView);
	}
}
