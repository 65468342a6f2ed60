/*
 * Groups a category name with its list of DataApropos entries; both are set by the two-argument
 * constructor or left null by the empty one until their setters run.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class Apropos {
	private String categorie;
	private ArrayList<DataApropos> data;
	public String getCategorie() {
		return categorie;
	}
	public void setCategorie(String categorie) {
		this.categorie = categorie;
	}
	public ArrayList<DataApropos> getData() {
		return data;
	}
	public void setData(ArrayList<DataApropos> data) {
		this.data = data;
	}
	public Apropos(String categorie, ArrayList<DataApropos> data) {
		this.categorie = categorie;
		this.data = data;
	}
	public Apropos() {
	}
	
}
