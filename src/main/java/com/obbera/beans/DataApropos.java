/*
 * Plain record of four strings, titre, texte, pdf and titre_pdf; the no-argument constructor
 * leaves all null, the four-argument one sets them in that order.
 */
package com.obbera.beans;

public class DataApropos {
	private  String titre,texte,pdf,titre_pdf;
	public String getTitre() {
		return titre;
	}
	public void setTitre(String titre) {
		this.titre = titre;
	}
	public String getTexte() {
		return texte;
	}
	public void setTexte(String texte) {
		this.texte = texte;
	}
	
	public DataApropos() {
	}
	
	public DataApropos(String titre, String texte, String pdf, String titre_pdf) {
		super();
		this.titre = titre;
		this.texte = texte;
		this.pdf = pdf;
		this.titre_pdf = titre_pdf;
	}
	public String getPdf() {
		return pdf;
	}
	public void setPdf(String pdf) {
		this.pdf = pdf;
	}
	public String getTitre_pdf() {
		return titre_pdf;
	}
	public void setTitre_pdf(String titre_pdf) {
		this.titre_pdf = titre_pdf;
	}
	
}
