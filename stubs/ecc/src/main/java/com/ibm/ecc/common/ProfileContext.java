/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 * The registration service's work is done in memory, in one registry for the whole JVM.
 */
package com.ibm.ecc.common;

import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.profile.Association;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A session with one profile of the registration service. A profile is registered, and so gets
 * its entity id, by create or setIdentity; contacts and associations go to registered profiles
 * only. Each change prints one line that begins "ECC stand-in:".
 */
public class ProfileContext {
	private static final String DEFAULT_PROFILE_HANDLE = "ECC/DefaultProfile";
	private static final Map<String, Profile> REGISTRY = new HashMap<String, Profile>();
	private static int lastEntityId = 0;
	private static int lastTransaction = 0;

	private static class Profile {
		final CredentialHandle handle;
		String entityId;
		Identity identity;

		Profile(CredentialHandle handle) {
			this.handle = handle;
		}
	}

	private Profile profile;
	private String lastTransactionId;

	public void associateWithDefaultProfile() {
		try {
			associate(new CredentialHandle(DEFAULT_PROFILE_HANDLE));
		} catch (ECCException e) {
			throw new IllegalStateException(e);
		}
	}

	public void associateWithProvidedProfile(CredentialHandle ch) throws ECCException {
		if (ch == null) {
			throw new ECCException("ECC0003", "No credential handle to associate with", null);
		}
		associate(ch);
	}

	private void associate(CredentialHandle ch) {
		synchronized (REGISTRY) {
			Profile known = REGISTRY.get(ch.getHandle());
			if (known == null) {
				known = new Profile(ch);
				REGISTRY.put(ch.getHandle(), known);
			}
			profile = known;
		}
	}

	public void create(CredentialHandle ch, Identity identity, ExtendedAttribute[] attributes) throws ECCException {
		associateWithProvidedProfile(ch);
		register(identity, "created with " + identity + " " + Arrays.toString(attributes));
	}

	public void setIdentity(Identity identity) throws ECCException {
		register(identity, "identity " + identity);
	}

	private void register(Identity identity, String received) throws ECCException {
		synchronized (REGISTRY) {
			checkAssociated();
			profile.identity = identity;
			if (profile.entityId == null) {
				profile.entityId = "EID" + (++lastEntityId);
			}
			changed(received);
		}
	}

	public void setContacts(Contact[] contacts) throws ECCException {
		List<Contact> sent = new ArrayList<Contact>();
		for (Contact contact : contacts) {
			if (contact != null) {
				sent.add(contact);
			}
		}
		send("contacts " + sent);
	}

	public void addAssociations(CredentialHandle[] handles) throws ECCException {
		send("associated with " + Arrays.toString(handles));
	}

	public void setAssociations(Association[] associations) throws ECCException {
		send("associations " + Arrays.toString(associations));
	}

	private void send(String received) throws ECCException {
		synchronized (REGISTRY) {
			checkAssociated();
			if (profile.entityId == null) {
				throw new ECCException("ECC0004", "The profile " + profile.handle.getHandle() + " is not registered", null);
			}
			changed(received);
		}
	}

	private void checkAssociated() throws ECCException {
		if (!Config.isSetRootDataDirectorySuccessful()) {
			throw new ECCException("ECC0005", "The root data directory is not set", null);
		}
		if (profile == null) {
			throw new ECCException("ECC0006", "The context is not associated with a profile", null);
		}
	}

	private void changed(String received) {
		lastTransactionId = "TX" + (++lastTransaction);
		System.out.println("ECC stand-in: " + profile.handle.getHandle() + " " + profile.entityId + " " + received);
	}

	public String getEntityId() {
		synchronized (REGISTRY) {
			return profile == null ? null : profile.entityId;
		}
	}

	public Identity getIdentity() {
		synchronized (REGISTRY) {
			return profile == null ? null : profile.identity;
		}
	}

	public CredentialHandle getCredentialHandle() {
		return profile == null ? null : profile.handle;
	}

	public String getLastTransactionId() {
		return lastTransactionId;
	}

	public String getState() {
		return profile == null ? "closed" : profile.entityId == null ? "unregistered" : "registered";
	}

	public void close() throws ECCException {
		profile = null;
	}
}
