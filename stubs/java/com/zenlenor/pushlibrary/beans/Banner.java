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

	public void setBanniere(String banniere) {
		this.banniere = banniere;
	}

	/**
	 * Click action: "url", "video", "image", "store", "sms" or "audio".
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Target of the click action.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
