/*
 * Wraps a single text characteristic with a getter and setter, without checks.
 */
package com.obbera.beans;

public class Proprietes {
	String carctersitique;

	public String getCarctersitique() {
		return carctersitique;
	}

	public void setCarctersitique(String carctersitique) {
		this.carctersitique = carctersitique;
	}
}
