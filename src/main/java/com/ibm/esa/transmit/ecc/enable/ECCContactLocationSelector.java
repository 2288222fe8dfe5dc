/*
 * Adapts service references chosen by the inherited ContactLocationSelector lookups into ECC
 * protocol Contact and Address objects through ECCHelper. getECCContacts marks every address of
 * the first contact as primary. The first time a telephone noted "Help Desk Number" is seen, it
 * inserts a separate "Central Site" contact just ahead of the contact it came from. Location phone
 * numbers fall back from the system's location to the null-systemId location and then to the
 * contact's own phones. A shared instance is exposed through getInstance.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Telephone;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.enable.ContactLocationSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

public class ECCContactLocationSelector extends ContactLocationSelector {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	public static final Logger logger = Logger.getLogger(ECCContactLocationSelector.class.getName());

	/**
	 * Eagerly created shared instance; the tasks in this package reach the selector through
	 * getInstance.
	 */
	private static ECCContactLocationSelector instance = new ECCContactLocationSelector();

	public static ECCContactLocationSelector getInstance() {
		return instance;
	}

	public ECCContactLocationSelector() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/**
	 * Looks up the system's contact reference, converts it, and forces each of its addresses to
	 * primary so the outgoing contact carries a primary address.
	 */
	public Contact getECCContact(String systemId) {
		ServiceReference ref = getContact(systemId);

		if (null != ref && logger.isLoggable(Level.FINE)) {
			logger.fine("EnableManager.getContact() - not null: " + ref);
		}
		// The converted contact is dereferenced immediately below, so this relies on ECCHelper
		// returning a Contact object.
		Contact contact = ECCHelper.toContact(ref);

		if (contact.getAddress() != null && contact.getAddress().length > 0) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("getContact() The Address type will be primary.");
			}

			for (int ia = 0; ia < contact.getAddress().length; ia++) {

				contact.getAddress()[ia].setAddressType(AddressType.primary);

			}

		}

		return contact;
	}

	/**
	 * Converts every contact reference for the system in lookup order. For references [A, B] where
	 * A has a phone noted "Help Desk Number", the result is [Central Site, A, B]; if only B has
	 * it, the result is [A, Central Site, B].
	 */
	public Contact[] getECCContacts(String systemId) {
		ServiceReference[] ref = getContacts(systemId);
		if (ref != null && ref.length > 0) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("EnableManager.getContacts() - not null: " + ref[0]);
			}
		}
		List<Contact> contactList = new ArrayList<Contact>();

		Contact c;
		Contact centralSiteContact;
		Telephone t;
		boolean centralSiteSet = false;

		// The null check in the loop condition makes a null reference array yield an empty result
		// array.
		for (int i = 0; ref != null && i < ref.length; i++) {

			c = ECCHelper.toContact(ref[i]);

			// Only the contact at index 0 has its addresses set to primary; later contacts keep
			// the address types ECCHelper gave them.
			if (i == 0) {

				if (c.getAddress() != null && c.getAddress().length > 0) {

					if (logger.isLoggable(Level.INFO)) {
						logger.info("getContact() The Address type will be primary.");
					}

					for (int ia = 0; ia < c.getAddress().length; ia++) {
						c.getAddress()[ia].setAddressType(AddressType.primary);

					}

				}

			}

			// A help desk number becomes a separate "Central Site" contact, added once
			if (!centralSiteSet && c.getVoice() != null && c.getVoice().length > 0) {

				for (int ii = 0; ii < c.getVoice().length; ii++) {

					// Matching uses the exact notes text, and the Central Site contact copies only
					// the number and extension. centralSiteSet is tested once per contact, so a
					// second match within that same contact adds another Central Site entry.
					if ("Help Desk Number".equals(c.getVoice()[ii].getNotes())) {
						t = new Telephone();
						t.setNumber(c.getVoice()[ii].getNumber());
						t.setExtension(c.getVoice()[ii].getExtension());

						centralSiteContact = new Contact();
						centralSiteContact.setName("Central Site");
						centralSiteContact.setVoice( new Telephone[] { t } );

						contactList.add(centralSiteContact);

						centralSiteSet = true;
					}
				}
			}
			// The source contact is added after its Central Site entry, so the Central Site
			// contact always precedes it.
			contactList.add( c );
		}
		
		return contactList.toArray(new Contact[contactList.size()]);
	}

	/**
	 * Converts the system's location reference into an address; getCountry passes null as the
	 * systemId to reach its fallback location.
	 */
	public Address getECCLocation(String systemId) {
		ServiceReference ref = getLocation(systemId);
		return ECCHelper.toSystemAddress(ref);
	}

	public Contact getECCLocationContact(String systemId) {

		ServiceReference ref = getLocationContact(systemId);

		return ECCHelper.toLocationContact(ref);
	}

	private ServiceReference getDefaultLocation() {
		return getLocation(null);
	}

	/**
	 * Takes the country from the system's location, retrying with the null-systemId location when
	 * the first address is null or its country is null or empty. The result can still be null or
	 * empty if the fallback address lacks a country.
	 */
	private String getCountry(String systemId) {

		Address address = getECCLocation(systemId);

		if (address == null || address.getCountry() == null || address.getCountry().length() == 0) {
			address = getECCLocation(null);
		}
		return (address != null) ? address.getCountry() : null;
	}

	private Telephone[] getContactPhone(String systemId) {
		Contact contact = getECCContact(systemId);
		return contact != null ? contact.getVoice() : null;
	}

	private Telephone[] toTelephone(String phoneno, String phonenoext) {
		Telephone tel = new Telephone();
		tel.setNumber(phoneno);
		tel.setExtension(phonenoext);

		return new Telephone[] { tel };
	}

	/**
	 * Builds a contact named "Machine Location" whose phone comes from the first valid source. The
	 * order is the given location reference, then the null-systemId location, then the system
	 * contact's phones. Validity is judged by ECCHelper.isValidIEPDPhoneNumber against the
	 * system's country. A null reference returns null.
	 */
	private Contact toLocationContact(ServiceReference locRef, String systemId) {

		if (locRef == null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("toLocationContact() The Service Reference is null");
			}
			return null;
		}

		String name = "Machine Location";

		Contact locContact = new Contact();
		locContact.setName(name);

		String phone = ECCHelper.safeGet(locRef, "location.phone");
		String ext = ECCHelper.safeGet(locRef, "location.phone.extension");

		String country = getCountry(systemId);

		// Fall back to the default location's phone, then to the contact's phone
		if (ECCHelper.isValidIEPDPhoneNumber(country, phone, ext)) {
			locContact.setVoice(toTelephone(phone, ext));
		} else {

			// Phone and extension are read from the null-systemId location, which is looked up
			// separately for each property.
			phone = ECCHelper.safeGet(getDefaultLocation(), "location.phone");
			ext = ECCHelper.safeGet(getDefaultLocation(), "location.phone.extension");
			if (ECCHelper.isValidIEPDPhoneNumber(country, phone, ext)) {
				locContact.setVoice(toTelephone(phone, ext));
			} else {
				// The contact's phone array is used as is, without the country check, and may be
				// null.
				locContact.setVoice(getContactPhone(systemId));
			}
		}


		return locContact;
	}

}
