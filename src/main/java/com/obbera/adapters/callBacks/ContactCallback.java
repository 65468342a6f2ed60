/*
 * Single-method callback that hands an implementer one String through setContact.
 */
package com.obbera.adapters.callBacks;

public interface ContactCallback {
    public void setContact(String nums);
}
