/*
 * Carries one set of technical properties for a product: an int icon plus camera, connectivite,
 * cpu, ecran, memoire and os as free text. Values are stored as given, with no checks.
 */
package com.obbera.beans;

/**
 *Cette Class Permet  :
 -Recupérer l'information concernant les Propriétés d'un produit (camera - Connectivité - Cpu - Ecran - memoire - Os)
 */
public class ProduitPropriete {

	
	/**
	 * icon is a primitive int, so it reads 0 until setIcon is called, while the String fields stay
	 * null.
	 */
	private int icon;
	private String mCamera; 
	private String mConnectivite; 
	private String mCpu; 
	private String mEcran; 
	private String mMemoire; 
	private String mOs;
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public String getmCamera() {
		return mCamera;
	}
	public void setmCamera(String mCamera) {
		this.mCamera = mCamera;
	}
	public String getmConnectivite() {
		return mConnectivite;
	}
	public void setmConnectivite(String mConnectivite) {
		this.mConnectivite = mConnectivite;
	}
	public String getmCpu() {
		return mCpu;
	}
	public void setmCpu(String mCpu) {
		this.mCpu = mCpu;
	}
	public String getmEcran() {
		return mEcran;
	}
	public void setmEcran(String mEcran) {
		this.mEcran = mEcran;
	}
	public String getmMemoire() {
		return mMemoire;
	}
	public void setmMemoire(String mMemoire) {
		this.mMemoire = mMemoire;
	}
	public String getmOs() {
		return mOs;
	}
	public void setmOs(String mOs) {
		this.mOs = mOs;
	} 
	
	
	
}
