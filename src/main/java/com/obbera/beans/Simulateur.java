/*
 * Holds one simulator tariff line as eight text fields (type, visible, label, tarif, devise, base,
 * remarque, frais). They are filled either all at once by the eight-argument constructor or one by
 * one through the setters.
 */
package com.obbera.beans;

public class Simulateur {
	/**
	 * The no-argument constructor leaves every field null until the setters are called.
	 */
	public Simulateur() {
		super();
	}

	/**
	 * The fields are package-private, so classes in this package can read and write them without
	 * the accessors.
	 */
	String type;
	String visible;
	String label;
	String tarif;
	String devise;
	String base;
	String remarque;
	String frais;

	@Override
	public String toString() {
		return "simulateur [type=" + type + ", visible=" + visible + ", label="
				+ label + ", tarif=" + tarif + ", devise=" + devise + ", base="
				+ base + ", remarque=" + remarque + ", frais=" + frais + "]";
	}

	/**
	 * Arguments go into the fields in the listed order and are all Strings. Swapping two arguments
	 * still compiles but stores the values in the wrong fields.
	 */
	public Simulateur(String type, String visible, String label, String tarif,
			String devise, String base, String remarque, String frais) {
		super();
		this.type = type;
		this.visible = visible;
		this.label = label;
		this.tarif = tarif;
		this.devise = devise;
		this.base = base;
		this.remarque = remarque;
		this.frais = frais;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTarif() {
		return tarif;
	}

	public void setTarif(String tarif) {
		this.tarif = tarif;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getRemarque() {
		return remarque;
	}

	public void setRemarque(String remarque) {
		this.remarque = remarque;
	}

	public String getFrais() {
		return frais;
	}

	public void setFrais(String frais) {
		this.frais = frais;
	}

}
