/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

/**
 * A named value sent beside an identity.
 */
public class ExtendedAttribute {
	private final String attributeName;
	private final String attributeValue;

	public ExtendedAttribute(String attributeName, String attributeValue) {
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public String toString() {
		return attributeName + "=" + attributeValue;
	}
}
