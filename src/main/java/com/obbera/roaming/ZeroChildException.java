/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.obbera.roaming;

public class ZeroChildException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ZeroChildException() { super(); }
	  public ZeroChildException(String message) { super(message); }
	  
	
}
