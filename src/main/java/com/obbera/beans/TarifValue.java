/*
 * Holds one rate entry as eight text fields, set through the full constructor or the setters and
 * printed by toString.
 */
package com.obbera.beans;

public class TarifValue {
	/**
	 * Leaves every field null until the setters are called.
	 */
	public TarifValue() {
		super();

	}

	String icone;
	String icone64;
	String label;
	String tarif;
	String devise;
	String base;
	String remarque;
	/**
	 * These fields are package-private like the others, so code in this package may access them
	 * directly.
	 */
	String frais_ajoute;

	/**
	 * Arguments are assigned in order. icone and icone64 are both Strings, so the compiler does
	 * not catch it if they are swapped.
	 */
	public TarifValue(String icone, String icone64, String label, String tarif,
			String devise, String base, String remarque, String frais_ajoute) {
		super();
		this.icone = icone;
		this.icone64 = icone64;
		this.label = label;
		this.tarif = tarif;
		this.devise = devise;
		this.base = base;
		this.remarque = remarque;
		this.frais_ajoute = frais_ajoute;
	}

	public String getIcone() {
		return icone;
	}

	public void setIcone(String icone) {
		this.icone = icone;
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

	public String getFrais_ajoute() {
		return frais_ajoute;
	}

	public void setFrais_ajoute(String frais_ajoute) {
		this.frais_ajoute = frais_ajoute;
	}

	@Override
	public String toString() {
		// Prints all eight fields in declaration order.
		return "TarifValue [icone=" + icone + ", icone64=" + icone64
				+ ", label=" + label + ", tarif=" + tarif + ", devise="
				+ devise + ", base=" + base + ", remarque=" + remarque
				+ ", frais_ajoute=" + frais_ajoute + "]";
	}

}
