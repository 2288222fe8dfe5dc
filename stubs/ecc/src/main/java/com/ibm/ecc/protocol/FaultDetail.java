/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol;

public class FaultDetail {
	private final Fault nestedFault;
	private final String transactionId;

	public FaultDetail(Fault nestedFault, String transactionId) {
		this.nestedFault = nestedFault;
		this.transactionId = transactionId;
	}

	public Fault getNestedFault() {
		return nestedFault;
	}

	public String getTransactionId() {
		return transactionId;
	}
}
