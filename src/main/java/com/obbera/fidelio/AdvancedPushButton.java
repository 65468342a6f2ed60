/*
 * Mutable holder for one popup button's label (libelle), link (lien), position and type, all plain
 * strings with no checks. GCMIntentService reads them to fill PushPopupActivity's static fields
 * before opening it.
 */
package com.obbera.fidelio;

/**
 * A button of an advanced push popup.
 */
public class AdvancedPushButton {

	private String libelle;
	private String lien;
	private String position;
	private String type;

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getLien() {
		return lien;
	}

	public void setLien(String lien) {
		this.lien = lien;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
