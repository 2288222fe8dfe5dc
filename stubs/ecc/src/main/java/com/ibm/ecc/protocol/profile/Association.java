/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.protocol.profile;

public class Association {
	private String id;
	private String scope;
	private String authority;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String toString() {
		return id + "(" + scope + ", " + authority + ")";
	}
}
