/*
 * Pairs a contract name with its list of Tarif entries; toString prints both and ends with a
 * newline.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class Contrat {
	String contrat;
	ArrayList<Tarif> tarifs;

	public String getContrat() {
		return contrat;
	}

	public void setContrat(String contrat) {
		this.contrat = contrat;
	}

	public ArrayList<Tarif> getTarifs() {
		return tarifs;
	}

	public void setTarifs(ArrayList<Tarif> tarifs) {
		this.tarifs = tarifs;
	}

	@Override
	public String toString() {
		return "Contrat [contrat=" + contrat + ", tarifs=" + tarifs + "]\n";
	}
}
