/*
 * Loads an image URL into an ImageView with Glide and reports success or failure to a callback.
 * The resource overload turns the resource id into a drawable and delegates to the drawable
 * overload. The drawable is shown while the image loads and again if it fails. The callback is
 * called in both cases, so it must not be null.
 */
package com.obbera.common.image;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenlenor.pushlibrary.utils.ImageViewHelperCallback;

/**
 * Loads an image URL into an ImageView in the background. The default drawable shows while
 * loading and when the load fails; the callback then gets the outcome.
 */
public class UrlImageViewHelper {

	public static void setUrlDrawable(ImageView imageView, String url, int defaultResource,
			ImageViewHelperCallback callback) {
		// Resolves the resource with the view's own context before delegating.
		setUrlDrawable(imageView, url, ContextCompat.getDrawable(imageView.getContext(), defaultResource), callback);
	}

	public static void setUrlDrawable(ImageView imageView, String url, Drawable defaultDrawable,
			final ImageViewHelperCallback callback) {
		// The same drawable serves as placeholder and as error image, so a failed load looks like
		// a load that has not finished.
		Glide.with(imageView.getContext()).load(url).placeholder(defaultDrawable).error(defaultDrawable)
				.listener(new RequestListener<String, GlideDrawable>() {

					@Override
					public boolean onException(Exception e, String model, Target<GlideDrawable> target,
							boolean isFirstResource) {
						callback.onFinished(false);
						// Returning false lets Glide carry on and show the error drawable after
						// the callback runs.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
							Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
						callback.onFinished(true);
						// Returning false lets Glide set the loaded image on the view itself.
						return false;
					}
				}).into(imageView);
	}
}
