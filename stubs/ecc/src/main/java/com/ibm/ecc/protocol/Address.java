/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol;

public class Address {
	private String country;
	private String state;
	private String city;
	private String postalCode;
	private String localeDependentLines;
	private AddressType addressType;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getLocaleDependentLines() {
		return localeDependentLines;
	}

	public void setLocaleDependentLines(String localeDependentLines) {
		this.localeDependentLines = localeDependentLines;
	}

	public AddressType getAddressType() {
		return addressType;
	}

	public void setAddressType(AddressType addressType) {
		this.addressType = addressType;
	}
}
