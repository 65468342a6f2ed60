/*
 * Plain holder for one entry of the useful-numbers list. The fields are untyped strings with no
 * checks, and each stays null until its setter runs.
 */
package com.obbera.beans;

/**
 * A useful number: the number, its label and its SMS text.
 */
public class Numero {

	private String numero;
	private String libelle;
	private String message;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
