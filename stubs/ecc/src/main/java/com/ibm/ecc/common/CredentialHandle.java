/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

import com.ibm.ecc.protocol.profile.AssociationRelationship;

/**
 * Names a profile of the registration service; as an association it carries its relationship.
 */
public class CredentialHandle {
	private final String handle;
	private AssociationRelationship relationship;

	public CredentialHandle(String handle) throws ECCException {
		if (handle == null || handle.length() == 0) {
			throw new ECCException("ECC0001", "The credential handle is null or empty", null);
		}
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	public AssociationRelationship getRelationship() {
		return relationship;
	}

	public void setRelationship(AssociationRelationship relationship) {
		this.relationship = relationship;
	}

	public String toString() {
		return relationship == null ? handle : handle + "(" + relationship.getType() + ")";
	}
}
