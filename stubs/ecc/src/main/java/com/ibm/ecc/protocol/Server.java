/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol;

/**
 * A fault on the service's side.
 */
public class Server extends Fault {
	private static final long serialVersionUID = 1L;

	public Server(String description, String subcode, FaultDetail detail) {
		super(description, subcode, detail);
	}
}
