/*
 * Holds one product's details as text fields (price, required points, promotion and novelty
 * values, image references, brand, model, mention) plus a list of ProduitPropriete entries.
 * Nothing here parses or checks values. Every field is stored and returned exactly as set,
 * including the numeric-looking ones, and any field that was never set stays null.
 */
package com.obbera.beans;

import java.util.ArrayList;

/**
 *Cette Class Permet  :
 -Recupérer l'information concernant un produit
 */
public class Produit {
	private String mId; 
	private String mLargeImage; 
	private String mMarque; 
	private String mModel; 
	private String mNouveaute; 
	/**
	 * Required points are kept as a String, so callers must parse the value themselves; this class
	 * enforces no format.
	 */
	private String mPointsRequis; 
	private  String mPrix; 
	private String mPromotion; 
	private String mSmallImage; 
	private String mMarqueImage;
	private String mention;
	
	/**
	 * This field is package-private and null until setProprietes is called. The getter returns
	 * this same list instance, so changes made through it show up here.
	 */
	ArrayList<ProduitPropriete> proprietes;
	
	public ArrayList<ProduitPropriete> getProprietes() {
		return proprietes;
	}
	public void setProprietes(ArrayList<ProduitPropriete> proprietes) {
		this.proprietes = proprietes;
	}
	public String getMention() {
		return mention;
	}
	public void setMention(String mention) {
		this.mention = mention;
	}
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	public String getmLargeImage() {
		return mLargeImage;
	}
	public void setmLargeImage(String mLargeImage) {
		this.mLargeImage = mLargeImage;
	}
	public String getmMarque() {
		return mMarque;
	}
	public void setmMarque(String mMarque) {
		this.mMarque = mMarque;
	}
	public String getmModel() {
		return mModel;
	}
	public void setmModel(String mModel) {
		this.mModel = mModel;
	}
	public String getmNouveaute() {
		return mNouveaute;
	}
	public void setmNouveaute(String mNouveaute) {
		this.mNouveaute = mNouveaute;
	}
	public String getmPointsRequis() {
		return mPointsRequis;
	}
	public void setmPointsRequis(String mPointsRequis) {
		this.mPointsRequis = mPointsRequis;
	}
	public String getmPrix() {
		return mPrix;
	}
	public void setmPrix(String mPrix) {
		this.mPrix = mPrix;
	}
	public String getmPromotion() {
		return mPromotion;
	}
	public void setmPromotion(String mPromotion) {
		this.mPromotion = mPromotion;
	}
	public String getmSmallImage() {
		return mSmallImage;
	}
	public void setmSmallImage(String mSmallImage) {
		this.mSmallImage = mSmallImage;
	}
	public String getmMarqueImage() {
		return mMarqueImage;
	}
	public void setmMarqueImage(String mMarqueImage) {
		this.mMarqueImage = mMarqueImage;
	}
	
	@Override
	public String toString() {
		// Builds a debug string of every field. proprietes is printed via ArrayList.toString,
		// which prints null when no list is set and otherwise calls each element's toString.
		return "Produit [mId=" + mId + ", mLargeImage=" + mLargeImage
				+ ", mMarque=" + mMarque + ", mModel=" + mModel
				+ ", mNouveaute=" + mNouveaute + ", mPointsRequis="
				+ mPointsRequis + ", mPrix=" + mPrix + ", mPromotion="
				+ mPromotion + ", mSmallImage=" + mSmallImage
				+ ", proprietes=" + proprietes + ", mMarqueImage="
				+ mMarqueImage + ", mention=" + mention + "]";
	}
	
	
	
	
	
}
