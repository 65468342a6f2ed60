/*
 * Mutable record of an interstitial's start date, expiry date, image, type and link. All five are
 * kept as the raw strings they were set with, with no parsing, so any date comparison has to parse
 * them first.
 */
package com.obbera.beans;

/**
 * The interstitial ad shown at start-up.
 */
public class Intertitial {

	private String dateDeDebut;
	private String dateExpiration;
	private String image;
	private String type;
	private String url;

	public void setDateDeDebut(String dateDeDebut) {
		this.dateDeDebut = dateDeDebut;
	}

	public String getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(String dateExpiration) {
		this.dateExpiration = dateExpiration;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
