/*
 * Same shape as Tarif, but each zone pair holds a list of Simulateur entries instead of
 * TarifValue.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class Tarif2 {

	String zone_emission;
	String zone_reception;
	ArrayList<Simulateur> tarifsValues;

	public String getZone_emission() {
		return zone_emission;
	}

	public void setZone_emission(String zone_emission) {
		this.zone_emission = zone_emission;
	}

	public String getZone_reception() {
		return zone_reception;
	}

	public void setZone_reception(String zone_reception) {
		this.zone_reception = zone_reception;
	}

	public ArrayList<Simulateur> getTarifsValues() {
		return tarifsValues;
	}

	public void setTarifsValues(ArrayList<Simulateur> tarifsValues) {
		this.tarifsValues = tarifsValues;
	}

	@Override
	public String toString() {
		// The output starts with the Tarif label and ends with a newline, so printed Tarif and
		// Tarif2 objects look alike.
		return "Tarif [zone_emission=" + zone_emission + ", zone_reception="
				+ zone_reception + ", tarifsValues=" + tarifsValues + "]\n";
	}

}
