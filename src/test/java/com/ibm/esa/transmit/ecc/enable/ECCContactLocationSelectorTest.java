/*
 * Checks how ECCContactLocationSelector turns the contact and location services registered in the
 * host into ECC Contact and Address objects. A system's own contact and location, matched by
 * system.id, are preferred. The default contact and default location are the fallbacks. All
 * services are registered once in host() and shared by both cases.
 */
package com.ibm.esa.transmit.ecc.enable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.AddressType;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.transmit.ecc.EquinoxHost;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

class ECCContactLocationSelectorTest {

	static ECCContactLocationSelector selector = ECCContactLocationSelector.getInstance();

	@BeforeAll
	static void host() throws Exception {
		EquinoxHost.context();
		// The help desk number and extension on this contact are what the selector turns into the
		// separate Central Site contact.
		EquinoxHost.contact("service.pid", "com.ibm.esa.SecondaryContact", "contact.name", "Sam Second", "contact.help.desk", "8005550199", "contact.help.desk.extension", "12");
		EquinoxHost.contact("service.pid", "com.ibm.esa.DefaultContact", "contact.name", "Pat Primary");
		// This contact and the location below are bound to sys1 through system.id rather than a
		// service pid.
		EquinoxHost.contact("system.id", "sys1", "contact.name", "Sid System");
		EquinoxHost.defaultLocation();
		EquinoxHost.location("system.id", "sys1", "location.country", "DE", "location.city", "Berlin", "location.address.1", "Hauptstrasse 1");
	}

	static String names(Contact[] contacts) {
		// Arrays.toString joins each Contact's toString in brackets; the expected strings show
		// that this yields the contact names.
		return Arrays.toString(contacts);
	}

	@Test
	void theDefaultContactComesFirstAndTheHelpDeskBecomesACentralSiteContact() {
		Contact[] contacts = selector.getECCContacts("PrimarySystem");
		// The default contact comes first with a primary address, the Central Site contact is
		// built from the help desk fields, and the secondary contact comes last with an address of
		// type other.
		assertEquals("[Pat Primary, Central Site, Sam Second]", names(contacts));
		assertEquals(AddressType.primary, contacts[0].getAddress()[0].getAddressType());
		assertEquals(AddressType.other, contacts[2].getAddress()[0].getAddressType());
		assertEquals("8005550199", contacts[1].getVoice()[0].getNumber());
		assertEquals("12", contacts[1].getVoice()[0].getExtension());

		contacts = selector.getECCContacts("sys1");
		// Because sys1 has its own contact, only that contact is returned.
		assertEquals("[Sid System]", names(contacts));
		assertEquals(AddressType.primary, contacts[0].getAddress()[0].getAddressType());

		// When getContacts yields null, getECCContacts returns an empty array rather than null.
		ECCContactLocationSelector noContacts = new ECCContactLocationSelector() {
			public ServiceReference[] getContacts(String systemId) {
				return null;
			}
		};
		assertEquals(0, noContacts.getECCContacts("sys1").length);
	}

	@Test
	void aSystemGetsItsOwnContactAndLocationElseTheDefaultOnes() {
		assertEquals("Sid System", selector.getECCContact("sys1").getName());
		// sys2 has no contact of its own, so the default contact is returned, with a primary
		// address.
		Contact fallback = selector.getECCContact("sys2");
		assertEquals("Pat Primary", fallback.getName());
		assertEquals(AddressType.primary, fallback.getAddress()[0].getAddressType());
		assertNull(selector.getContactBypid("com.ibm.esa.NoContact"));

		Address own = selector.getECCLocation("sys1");
		assertEquals("DE", own.getCountry());
		assertEquals(AddressType.other, own.getAddressType());
		// Both an unknown system and a null id fall back to the default location, whose country is
		// US.
		assertEquals("US", selector.getECCLocation("sys2").getCountry());
		assertEquals("US", selector.getECCLocation(null).getCountry());

		// The location contact wraps sys1's own location under the fixed name Machine Location.
		Contact location = selector.getECCLocationContact("sys1");
		assertEquals("Machine Location", location.getName());
		assertEquals("Berlin", location.getAddress()[0].getCity());
	}
}
