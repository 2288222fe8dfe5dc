/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

/**
 * Thrown by the client library; the cause is a Fault from the service or any other Throwable.
 */
public class ECCException extends Exception implements ECCExceptionIfc {
	private static final long serialVersionUID = 1L;

	private final ECCMessage eccMessage;

	public ECCException(String messageId, String text, Throwable cause) {
		super(text, cause);
		this.eccMessage = new ECCMessage(messageId, text);
	}

	public ECCMessage getECCMessage() {
		return eccMessage;
	}
}
