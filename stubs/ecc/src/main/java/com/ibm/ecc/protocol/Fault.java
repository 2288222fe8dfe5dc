/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol;

/**
 * An error answered by the registration service.
 */
public class Fault extends Exception {
	private static final long serialVersionUID = 1L;

	private final String description;
	private final String subcode;
	private final FaultDetail detail;

	public Fault(String description, String subcode, FaultDetail detail) {
		super(description);
		this.description = description;
		this.subcode = subcode;
		this.detail = detail;
	}

	public String getDescription() {
		return description;
	}

	public String getSubcode() {
		return subcode;
	}

	public FaultDetail getDetail() {
		return detail;
	}
}
