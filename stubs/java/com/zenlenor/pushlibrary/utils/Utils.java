// Stand-in for the push/banner library's Utils: banner click actions and the click-report URL.
package com.zenlenor.pushlibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	private static final String BANNER_CLICK_URL = "http://push.example/scripte_php/banner_click.php";

	/**
	 * Opens the store page of an application; app is a package name or a full store URL.
	 */
	public static void launchPlayStore(Context context, String app) {
		view(context, app.contains("://") ? app : "market://details?id=" + app);
	}

	public static void launchURL(Context context, String url) {
		view(context, url);
	}

	/**
	 * Opens a video given as a URL or as a bare YouTube video id.
	 */
	public static void launchYoutubeVideo(Context context, String video) {
		view(context, video.contains("://") ? video : "vnd.youtube:" + video);
	}

	public static void launchSMS(Context context, String number) {
		start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
	}

	public static String getBannerClickedURL(Context context, String appId, String zone, String image) {
		return BANNER_CLICK_URL + "?app=" + encode(appId) + "&zone=" + encode(zone) + "&image=" + encode(image);
	}

	/**
	 * Would ask the library's ad service for a video ad shown in containerId. Ad services are not
	 * rebuilt here, so no ad is ever shown.
	 */
	public static void initVideo(Activity activity, int containerId, String appId, String[] zones, String type) {
	}

	private static void view(Context context, String uri) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
