/*
 * Same shape as Contrat but holding Tarif2 entries; its toString still labels itself Contrat and
 * ends with a newline.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class Contrat2 {
	String contrat;
	ArrayList<Tarif2> tarifs;

	public String getContrat() {
		return contrat;
	}

	public void setContrat(String contrat) {
		this.contrat = contrat;
	}

	public ArrayList<Tarif2> getTarifs() {
		return tarifs;
	}

	public void setTarifs(ArrayList<Tarif2> tarifs) {
		this.tarifs = tarifs;
	}

	@Override
	public String toString() {
		return "Contrat [contrat=" + contrat + ", tarifs=" + tarifs + "]\n";
	}
}
