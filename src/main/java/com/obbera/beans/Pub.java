/*
 * One banner of an ad zone. It holds the image, the start and expiry dates, the type, the link,
 * the link type and the device action type. All are kept as raw strings exactly as set, with no
 * parsing or validation.
 */
package com.obbera.beans;

/**
 * One ad banner of a zone, as read by Utils.initBanners.
 */
public class Pub {

	/**
	 * Image reference of the banner; Pub_Adapter loads it with Glide, so it may be anything Glide
	 * accepts as a string model, such as a URL.
	 */
	private String banniere;
	private String dateDeDebut;
	private String dateExpiration;
	private String type;
	private String url;
	private String type_url;
	private String action_type_device;

	public String getBanniere() {
		return banniere;
	}

	public void setBanniere(String banniere) {
		this.banniere = banniere;
	}

	public void setDateDeDebut(String dateDeDebut) {
		this.dateDeDebut = dateDeDebut;
	}

	public String getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(String dateExpiration) {
		this.dateExpiration = dateExpiration;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Link opened when the banner is tapped; Pub_Adapter stores it in Pub_Adapter.url before
	 * showing FragmentPub.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType_url(String type_url) {
		this.type_url = type_url;
	}

	public void setAction_type_device(String action_type_device) {
		this.action_type_device = action_type_device;
	}
}
