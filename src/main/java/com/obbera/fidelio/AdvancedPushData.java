/*
 * Mutable holder for an advanced push popup: icon, content, title and image strings plus a
 * positive and a negative button. Constant.getXMLFromAdvancedPush returns one.
 * GCMIntentService.showAdvancedPush drops the push when the object or either button is null;
 * otherwise it copies these values into PushPopupActivity's statics.
 */
package com.obbera.fidelio;

/**
 * Content of an advanced push popup, read from its XML.
 */
public class AdvancedPushData {

	private String icon;
	private String content;
	private String title;
	private String image;
	/**
	 * Both buttons must be set, or showAdvancedPush logs the push as unreadable and opens nothing.
	 */
	private AdvancedPushButton positiveButton;
	private AdvancedPushButton negativeButton;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public AdvancedPushButton getPositiveButton() {
		return positiveButton;
	}

	public void setPositiveButton(AdvancedPushButton positiveButton) {
		this.positiveButton = positiveButton;
	}

	public AdvancedPushButton getNegativeButton() {
		return negativeButton;
	}

	public void setNegativeButton(AdvancedPushButton negativeButton) {
		this.negativeButton = negativeButton;
	}
}
