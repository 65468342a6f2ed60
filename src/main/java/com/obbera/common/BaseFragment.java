/*
 * Base screen that first shows the cached response for its URL and then a fresh one. A subclass
 * sets the URL with setmURL and then calls init(). init() shows the cached body, if there is one,
 * then asks a WSTask for the remote content. networkCallFinished stores each fresh response and
 * calls setUpLayout() again, so setUpLayout() can run twice and must rebuild the screen rather
 * than append to it.
 */
package com.obbera.common;

import android.support.v4.app.Fragment;

import com.google.android.imageloader.ImageLoader;
import com.obbera.ws.WSTask;

/**
 * Base of the app's screens. A screen sets its URL, then init() shows the cached response for
 * that URL, if any, and requests a fresh one; each response is kept in mResponse and passed to
 * setUpLayout().
 */
public class BaseFragment extends Fragment implements NetworkJobCallBack {

	protected WSTask mWSTask;
	private String mURL;
	private String mResponse;
	private ImageLoader mImageLoader;

	public void init() {
		// The task captures getmURL() at this point, so setmURL must be called before init(), or
		// the request and the cache lookup both use null.
		mWSTask = new WSTask(getmURL(), this, getActivity());
		String cached = CacheManager.sharedCacheManager(getActivity()).getCacheEntry(getmURL(), getActivity());
		// On a cache miss nothing is drawn until the network answers. On a hit the screen shows
		// stale data first and is then redrawn.
		if (cached != null) {
			setmResponse(cached);
			setUpLayout();
		}
		mWSTask.getRemoteContent();
	}

	/** Fills the screen from getmResponse(). */
	public void setUpLayout() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void networkCallStarted() {
	}

	@Override
	public void networkCallFinished(String response) {
		// Overwrites the cached response that init() may have shown, then rebuilds the layout from
		// the new body.
		setmResponse(response);
		setUpLayout();
	}

	@Override
	public void networkCallFailed() {
	}

	public String getmURL() {
		return mURL;
	}

	public void setmURL(String mURL) {
		this.mURL = mURL;
	}

	public String getmResponse() {
		return mResponse;
	}

	public void setmResponse(String mResponse) {
		this.mResponse = mResponse;
	}

	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}
}
