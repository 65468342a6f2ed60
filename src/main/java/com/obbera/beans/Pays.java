/*
 * Mutable country record whose values, identifiers and on/off flags alike, are all stored as
 * strings. The seven-argument constructor fills the identity, naming, flag and zone fields, while
 * dreapeau64 and the nine activation fields stay null until their setters run. toString lists
 * every field, which makes it the quickest way to see what was filled.
 */
package com.obbera.beans;

public class Pays {

	String id;
	String pays;
	String pays_ligne_2;
	String capitale;
	String drapeau;
	/**
	 * Kept apart from drapeau; note the field is spelled dreapeau64 while its accessors say
	 * Drapeau64.
	 */
	String dreapeau64;
	String zone_id;
	String continent_id;
	/**
	 * The nine activation fields, three each for classique, jawal and plafonne covering voice,
	 * data and mms, hold text rather than booleans, so callers compare their string values.
	 */
	String classique_active;
	String classique_data_active;
	String classique_mms_active;
	String jawal_active;
	String jawal_data_active;
	String jawal_mms_active;
	String plafonne_active;
	String plafonne_data_active;
	String plafonne_mms_active;

	/**
	 * Sets only these seven fields; the activation fields and dreapeau64 keep null.
	 */
	public Pays(String id, String pays, String pays_ligne_2, String capitale,
			String drapeau, String zone_id, String continent_id) {
		super();
		this.id = id;
		this.pays = pays;
		this.pays_ligne_2 = pays_ligne_2;
		this.capitale = capitale;
		this.drapeau = drapeau;
		this.zone_id = zone_id;
		this.continent_id = continent_id;
	}

	/**
	 * Leaves every field null, so each value must come through a setter.
	 */
	public Pays() {
		super();
	}

	public String getId() {
		return id;
	}

	public String getClassique_active() {
		return classique_active;
	}

	public void setClassique_active(String classique_active) {
		this.classique_active = classique_active;
	}

	public String getClassique_data_active() {
		return classique_data_active;
	}

	public void setClassique_data_active(String classique_data_active) {
		this.classique_data_active = classique_data_active;
	}

	public String getClassique_mms_active() {
		return classique_mms_active;
	}

	public void setClassique_mms_active(String classique_mms_active) {
		this.classique_mms_active = classique_mms_active;
	}

	public String getJawal_active() {
		return jawal_active;
	}

	public void setJawal_active(String jawal_active) {
		this.jawal_active = jawal_active;
	}

	public String getJawal_data_active() {
		return jawal_data_active;
	}

	public void setJawal_data_active(String jawal_data_active) {
		this.jawal_data_active = jawal_data_active;
	}

	public String getJawal_mms_active() {
		return jawal_mms_active;
	}

	public void setJawal_mms_active(String jawal_mms_active) {
		this.jawal_mms_active = jawal_mms_active;
	}

	public String getPlafonne_active() {
		return plafonne_active;
	}

	public void setPlafonne_active(String plafonne_active) {
		this.plafonne_active = plafonne_active;
	}

	public String getPlafonne_data_active() {
		return plafonne_data_active;
	}

	public void setPlafonne_data_active(String plafonne_data_active) {
		this.plafonne_data_active = plafonne_data_active;
	}

	public String getPlafonne_mms_active() {
		return plafonne_mms_active;
	}

	public void setPlafonne_mms_active(String plafonne_mms_active) {
		this.plafonne_mms_active = plafonne_mms_active;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPays() {
		return pays;
	}

	public void setPays(String pays) {
		this.pays = pays;
	}

	public String getPays_ligne_2() {
		return pays_ligne_2;
	}

	public void setPays_ligne_2(String pays_ligne_2) {
		this.pays_ligne_2 = pays_ligne_2;
	}

	public String getCapitale() {
		return capitale;
	}

	public void setCapitale(String capitale) {
		this.capitale = capitale;
	}

	public String getDrapeau() {
		return drapeau;
	}

	public void setDrapeau(String drapeau) {
		this.drapeau = drapeau;
	}

	/**
	 * Reads dreapeau64, which is only ever filled by setDrapeau64 and never derived from drapeau.
	 */
	public String getDrapeau64() {
		return dreapeau64;
	}

	/**
	 * Sets dreapeau64 and leaves drapeau unchanged.
	 */
	public void setDrapeau64(String drapeau64) {
		this.dreapeau64 = drapeau64;
	}

	public String getZone_id() {
		return zone_id;
	}

	public void setZone_id(String zone_id) {
		this.zone_id = zone_id;
	}

	public String getContinent_id() {
		return continent_id;
	}

	public void setContinent_id(String continent_id) {
		this.continent_id = continent_id;
	}


	/**
	 * Prints every field by its stored name, including the dreapeau64 spelling, with null shown as
	 * the text null.
	 */
	@Override
	public String toString() {
		return "Pays [id=" + id + ", pays=" + pays + ", pays_ligne_2="
				+ pays_ligne_2 + ", capitale=" + capitale + ", drapeau="
				+ drapeau + ", dreapeau64=" + dreapeau64 + ", zone_id="
				+ zone_id + ", continent_id=" + continent_id
				+ ", classique_active=" + classique_active
				+ ", classique_data_active=" + classique_data_active
				+ ", classique_mms_active=" + classique_mms_active
				+ ", jawal_active=" + jawal_active + ", jawal_data_active="
				+ jawal_data_active + ", jawal_mms_active=" + jawal_mms_active
				+ ", plafonne_active=" + plafonne_active
				+ ", plafonne_data_active=" + plafonne_data_active
				+ ", plafonne_mms_active=" + plafonne_mms_active + "]";
	}

}
