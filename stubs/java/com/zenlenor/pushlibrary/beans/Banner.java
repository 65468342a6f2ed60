// Stand-in for the push/banner library's Banner bean.
package com.zenlenor.pushlibrary.beans;

public class Banner {

	private String banniere;
	private String type;
	private String url;

	/**
	 * URL of the banner image.
	 */
	public String getBanniere() {
		return banniere;
	}

	/**
	 * Click action: "url", "video", "image", "store", "sms" or "audio".
	 */
	public String getType() {
		return type;
	}

	/**
	 * Target of the click action.
	 */
	public String getUrl() {
		return url;
	}
}
