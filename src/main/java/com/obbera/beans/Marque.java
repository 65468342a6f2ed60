/*
 * Holds a brand name and an image string; the constructor stores the name directly and the image
 * through setmImage, with the same effect.
 */
package com.obbera.beans;

public class Marque {

	private String mMarque;
	private String mImage;

	public Marque(String marque, String image) {
		mMarque = marque;
		setmImage(image);

	}

	public String getmMarque() {
		return mMarque;
	}

	public void setmMarque(String mMarque) {
		this.mMarque = mMarque;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

}
