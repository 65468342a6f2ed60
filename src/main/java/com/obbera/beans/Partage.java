/*
 * Share settings of one channel, kept as raw strings: app id, image, message, subject and link.
 * Every field stays null until its setter runs, and nothing here checks or converts the values.
 */
package com.obbera.beans;

/**
 * Share settings of one channel (Facebook, Twitter, Email).
 */
public class Partage {

	private String id_app;
	private String image;
	private String message;
	private String subject;
	private String url;

	public String getId_app() {
		return id_app;
	}

	public void setId_app(String id_app) {
		this.id_app = id_app;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
