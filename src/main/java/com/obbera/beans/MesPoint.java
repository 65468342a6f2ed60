/*
 * Holds the three account fields as raw strings. points_fidelio is text rather than a number, so a
 * caller has to parse it before doing arithmetic and has to handle null or non-numeric values.
 */
package com.obbera.beans;

/**
 * Fidelio account data returned by the login service.
 */
public class MesPoint {

	private String dateFinContrat;
	private String points_fidelio;
	private String telephone;

	public String getDateFinContrat() {
		return dateFinContrat;
	}

	public void setDateFinContrat(String dateFinContrat) {
		this.dateFinContrat = dateFinContrat;
	}

	public String getPoints_fidelio() {
		return points_fidelio;
	}

	public void setPoints_fidelio(String points_fidelio) {
		this.points_fidelio = points_fidelio;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
