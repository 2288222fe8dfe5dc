/*
 * Checks the static ECCHelper conversions. Service and configuration properties become retry
 * settings and ECC protocol objects: Contact, Address and Identity. The class also checks location
 * and phone-number validation and the collection of IBM ids from registered-user configurations.
 * Services are registered in the host from alternating key/value pairs, and ECCHelper reads them
 * through their ServiceReference.
 */
package com.ibm.esa.transmit.ecc.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.ecc.protocol.Telephone;
import com.ibm.esa.transmit.ecc.EquinoxHost;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

class ECCHelperTest {

	/**
	 * Registers a bare Object, since only the reference's properties are read.
	 */
	static ServiceReference<?> reference(Object... keysAndValues) throws Exception {
		return EquinoxHost.register(Object.class, new Object(), keysAndValues).getReference();
	}

	@Test
	void retrySettingsHaveDefaultsAndLimits() {
		// With no retry settings, three retries are the default.
		assertEquals(3, ECCHelper.toNumberOfRetries(new Hashtable()));
		assertEquals(5, ECCHelper.toNumberOfRetries(EquinoxHost.properties("retry.quantity", 5)));
		// A String "5" is not taken as a count, so the default of 3 applies.
		assertEquals(3, ECCHelper.toNumberOfRetries(EquinoxHost.properties("retry.quantity", "5")));
		// retry.unlimited true gives 3 even with a quantity of 5.
		assertEquals(3, ECCHelper.toNumberOfRetries(EquinoxHost.properties("retry.quantity", 5, "retry.unlimited", true)));
		// retry.automatically false gives 0 retries, overriding the quantity.
		assertEquals(0, ECCHelper.toNumberOfRetries(EquinoxHost.properties("retry.quantity", 5, "retry.automatically", false)));
		// With no interval set, 15 minutes is the default.
		assertEquals(15, ECCHelper.toRetryIntervalInMinutes(new Hashtable()));
		assertEquals(30, ECCHelper.toRetryIntervalInMinutes(EquinoxHost.properties("retry.interval", 30)));
	}

	@Test
	void contactsAreBuiltFromContactServices() throws Exception {
		Contact contact = ECCHelper.toContact(EquinoxHost.contact("service.pid", "com.ibm.esa.DefaultContact", "contact.name", "Pat", "contact.company", "Example",
				"contact.phone", "5075550100", "contact.phone.extension", "7", "contact.phone.alt", "5075550101", "contact.help.desk", "8005550199",
				"contact.country", "US", "contact.city", "Rochester", "contact.state", "MN", "contact.zip", "55901",
				"contact.address.1", "100 Main", "contact.address.3", "Floor 2"));
		assertEquals("Pat", contact.getName());
		assertEquals("Example", contact.getOrganization());
		Telephone[] voice = contact.getVoice();
		// Three phones result: the main number with its extension, the alternate number, and the
		// help desk number marked in its notes.
		assertEquals(3, voice.length);
		assertEquals("7", voice[0].getExtension());
		assertEquals("5075550101", voice[1].getNumber());
		assertEquals("Help Desk Number", voice[2].getNotes());
		Address address = contact.getAddress()[0];
		assertEquals("100 Main\nFloor 2", address.getLocaleDependentLines());
		// The default contact's pid gives a primary address; the bare contact below gets type
		// other.
		assertEquals(AddressType.primary, address.getAddressType());
		assertTrue(ECCHelper.isValidLocation(address));

		Contact other = ECCHelper.toContact(EquinoxHost.contact("contact.name", "Sam"));
		// Even a contact with only a name gets one phone entry, and its country falls back to the
		// JVM's default locale.
		assertEquals(1, other.getVoice().length);
		assertEquals(Locale.getDefault().getCountry(), other.getAddress()[0].getCountry());
		assertEquals(AddressType.other, other.getAddress()[0].getAddressType());
		assertNull(other.getAddress()[0].getLocaleDependentLines());
	}

	@Test
	void locationsAreBuiltFromLocationServices() throws Exception {
		ServiceReference<?> location = EquinoxHost.location("location.country", "US", "location.state", "MN", "location.city", "Rochester", "location.zip", "55901",
				"location.address.2", "Suite 5", "location.building", "B2");
		Address address = ECCHelper.toSystemAddress(location);
		assertEquals("\nSuite 5\nB2", address.getLocaleDependentLines());
		assertEquals(AddressType.other, address.getAddressType());
		assertEquals("55901", address.getPostalCode());

		Contact machine = ECCHelper.toLocationContact(location);
		assertEquals("Machine Location", machine.getName());
		assertEquals(1, machine.getVoice().length);
		assertEquals("Rochester", machine.getAddress()[0].getCity());

		Contact systemLocation = ECCHelper.toDefaultSystemLocationContact(location);
		// The system location contact built from this location has no phones, whereas the one from
		// the default location carries that location's number.
		assertNull(systemLocation.getVoice());
		assertEquals("\nSuite 5\nB2", systemLocation.getAddress()[0].getLocaleDependentLines());
		assertEquals("5075550102", ECCHelper.toDefaultSystemLocationContact(EquinoxHost.defaultLocation()).getVoice()[0].getNumber());
	}

	@Test
	void identitiesAreBuiltFromSystemProperties() throws Exception {
		Identity system = ECCHelper.toDefaultSystem(reference("system.manufacturer", " ibm corp", "system.model", "9117MMA", "system.serial", "1234567",
				"system.ibm.machine.type", "9117", "system.ibm.machine.model", "MMA", "system.name", "name", "system.host.name", "host"));
		// The manufacturer " ibm corp" is normalized to IBM. The product is
		// manufacturer/type/model and the id is manufacturer,serial.
		assertEquals("IBM/9117/MMA", system.getProduct());
		assertEquals("IBM,1234567", system.getId());
		assertEquals("host", system.getHostName());
		assertEquals(IdentityType.hardware, system.getType());
		// Without a machine type the middle of the product stays empty: "Lenovo ", no type and
		// model "X1" give "Lenovo//X1".
		assertEquals("Lenovo//X1", ECCHelper.toDefaultSystem(reference("system.manufacturer", "Lenovo ", "system.model", "X1", "system.serial", "1")).getProduct());
		// A system without system.model is rejected with an IllegalArgumentException whose message
		// is the key identity_missing_model.
		assertEquals("identity_missing_model",
				assertThrows(IllegalArgumentException.class, () -> ECCHelper.toDefaultSystem(reference("system.manufacturer", "IBM", "system.serial", "1"))).getMessage());

		// A clustered system yields a cluster identity built from the cluster type and model; a
		// system that is not clustered yields null.
		Identity cluster = ECCHelper.toDefaultEnvironment(reference("system.clustered", true, "system.cluster.type", "8233", "system.cluster.model", "E8B", "system.cluster.serial", "99"));
		assertEquals(IdentityType.cluster, cluster.getType());
		assertEquals("IBM/8233/E8B", cluster.getProduct());
		assertNull(ECCHelper.toDefaultEnvironment(reference("system.clustered", false)));

		// " TRUE" turns the solution identity on despite its padding and case, while a blank value
		// yields null.
		Identity solution = ECCHelper.addSolutionMTMS(EquinoxHost.properties("has.solution.mtms", " TRUE", "solution.system.ibm.machine.type", "5148", "solution.system.model", "S01"));
		assertEquals("IBM/5148/S01", solution.getProduct());
		assertNull(ECCHelper.addSolutionMTMS(EquinoxHost.properties("has.solution.mtms", " ")));

		// The name is trimmed, and null passes through as null.
		assertEquals("IB", ECCHelper.stripManufactureName(" IB "));
		assertNull(ECCHelper.stripManufactureName(null));
	}

	@Test
	void locationsAndPhoneNumbersAreValidated() {
		Address address = new Address();
		address.setCountry("US");
		address.setLocaleDependentLines("100 Main");
		address.setCity("Rochester");
		address.setPostalCode("55901");
		// The address is invalid without a state; " MN", with a leading space, is accepted.
		assertFalse(ECCHelper.isValidLocation(address));
		address.setState(" MN");
		assertTrue(ECCHelper.isValidLocation(address));
		assertFalse(ECCHelper.isValidLocation(null));

		// A seven-digit number fails for US but passes for DE; a padded ten-digit CA number
		// passes; four digits fail even for DE.
		assertFalse(ECCHelper.isValidIEPDPhoneNumber("US", "555-1234", null));
		assertTrue(ECCHelper.isValidIEPDPhoneNumber("DE", "555-1234", null));
		assertTrue(ECCHelper.isValidIEPDPhoneNumber("CA", " 507-555-0100 ", ""));
		assertFalse(ECCHelper.isValidIEPDPhoneNumber("DE", "5551", null));
		// A one-digit US number passes when the second argument is 31 characters long, but a null
		// number fails with the same value.
		assertTrue(ECCHelper.isValidIEPDPhoneNumber("US", "1", "1234567890123456789012345678901"));
		assertFalse(ECCHelper.isValidIEPDPhoneNumber("US", null, "1234567890123456789012345678901"));
	}

	@Test
	void ibmIdsComeFromTheRegisteredUserConfigurations() throws Exception {
		EquinoxHost.context();
		// With no configuration admin the result is an empty array, not null, and it stays empty
		// when the admin holds no configurations.
		assertArrayEquals(new String[0], ECCHelper.getIBMIds());
		Map<String, Hashtable<String, Object>> configurations = EquinoxHost.configurationAdmin();
		assertArrayEquals(new String[0], ECCHelper.getIBMIds());
		// Only configurations with the RegisteredUserFactory factory pid and an ibm.id contribute,
		// so user2 and other add nothing.
		configurations.put("user1", EquinoxHost.properties("service.factoryPid", "com.ibm.esa.RegisteredUserFactory", "ibm.id", "pat@example.com"));
		configurations.put("user2", EquinoxHost.properties("service.factoryPid", "com.ibm.esa.RegisteredUserFactory"));
		configurations.put("user3", EquinoxHost.properties("service.factoryPid", "com.ibm.esa.RegisteredUserFactory", "ibm.id", "sam@example.com"));
		configurations.put("other", EquinoxHost.properties("service.factoryPid", "com.ibm.esa.Other", "ibm.id", "kim@example.com"));
		String[] ids = ECCHelper.getIBMIds();
		assertArrayEquals(new String[] { "pat@example.com", "sam@example.com" }, ids);
		assertEquals("pat@example.com,sam@example.com", ECCHelper.convertIBMIdsToCommaSeparatedString(ids));
		// An empty array joins to an empty string.
		assertEquals("", ECCHelper.convertIBMIdsToCommaSeparatedString(new String[0]));
	}
}
