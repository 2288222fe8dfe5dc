/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

/**
 * The identified message that an {@link ECCException} carries.
 */
public class ECCMessage {
	private final String id;
	private final String text;

	public ECCMessage(String id, String text) {
		this.id = id;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return id + ": " + text;
	}
}
