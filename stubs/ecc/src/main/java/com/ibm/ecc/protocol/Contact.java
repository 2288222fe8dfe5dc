/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol;

public class Contact {
	private String name;
	private String organization;
	private Telephone[] voice;
	private Telephone[] pager;
	private Telephone[] fax;
	private String[] email;
	private Address[] address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public Telephone[] getVoice() {
		return voice;
	}

	public void setVoice(Telephone[] voice) {
		this.voice = voice;
	}

	public void setPager(Telephone[] pager) {
		this.pager = pager;
	}

	public void setFax(Telephone[] fax) {
		this.fax = fax;
	}

	public void setEmail(String[] email) {
		this.email = email;
	}

	public Address[] getAddress() {
		return address;
	}

	public void setAddress(Address[] address) {
		this.address = address;
	}

	public String toString() {
		return name;
	}
}
