/*
 * Groups the rate entries for one pair of zones, emission and reception, as a list of TarifValue.
 */
package com.obbera.beans;

import java.util.ArrayList;

public class Tarif {

	String zone_emission;
	String zone_reception;
	/**
	 * Null until setTarifsValues is called, and toString then prints null. The getter hands back
	 * this same list.
	 */
	ArrayList<TarifValue> tarifsValues;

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

	public ArrayList<TarifValue> getTarifsValues() {
		return tarifsValues;
	}

	public void setTarifsValues(ArrayList<TarifValue> tarifsValues) {
		this.tarifsValues = tarifsValues;
	}

	@Override
	public String toString() {
		return "Tarif [zone_emission=" + zone_emission + ", zone_reception="
				+ zone_reception + ", tarifsValues=" + tarifsValues + "]\n";
	}

}
