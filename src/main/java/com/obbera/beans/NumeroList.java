/*
 * Ordered, growable list of Numero that allows duplicates and null entries.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class NumeroList {

	private ArrayList<Numero> numeros = new ArrayList<Numero>();

	/**
	 * Returns the live list itself, so changes made through it show up here too.
	 */
	public ArrayList<Numero> getNumeros() {
		return numeros;
	}

	public void addNumero(Numero numero) {
		numeros.add(numero);
	}
}
