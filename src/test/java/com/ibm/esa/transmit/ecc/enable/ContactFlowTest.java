/*
 * Checks the contact workflow against an embedded OSGi host. host() sets up the shared services
 * once: the PrimarySystem resource, a registered default contact, a secondary contact and a
 * default location. Each case then runs ContactTrigger and the tasks after it, or single tasks, on
 * a ReportContext and checks the ECC lines the host captured. The two ordered cases depend on each
 * other: the first expects PrimarySystem to be newly enrolled and the second expects it no longer
 * to be.
 */
package com.ibm.esa.transmit.ecc.enable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.ecc.EquinoxHost;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContactFlowTest {

	/**
	 * Service properties as alternating key/value pairs, kept in a constant so the same default
	 * contact can be registered again after a case unregisters it.
	 */
	static final Object[] DEFAULT_CONTACT = { "service.pid", "com.ibm.esa.DefaultContact", "contact.name", "Pat Primary", "contact.company", "Example Company" };

	static IResource primarySystem;
	/**
	 * The registration, not just its reference, is kept so a case can unregister the default
	 * contact and put it back.
	 */
	static ServiceRegistration<?> defaultContact;
	static ServiceReference<?> secondaryContact;
	static ServiceReference<?> location;

	@BeforeAll
	static void host() throws Exception {
		primarySystem = EquinoxHost.resourceAdmin().getResource("PrimarySystem");
		// The anonymous IContact has no members; only the registered properties are read by the
		// code under test.
		defaultContact = EquinoxHost.register(IContact.class, new IContact() {
		}, DEFAULT_CONTACT);
		secondaryContact = EquinoxHost.contact("service.pid", "com.ibm.esa.SecondaryContact", "contact.name", "Sam Second", "contact.help.desk", "8005550199");
		location = EquinoxHost.defaultLocation();
		EquinoxHost.eccRoot();
	}

	@BeforeEach
	void clear() {
		// Captured output is cleared before every case so eccLines holds only the lines that case
		// produced.
		EquinoxHost.clearOutput();
	}

	/**
	 * Runs the case through the trigger and the five tasks in their order, as the host does.
	 */
	static boolean flow(ReportContext<Object, Object> report) {
		// If the trigger rejects the report, no task runs and the flow answers false.
		if (!new ContactTrigger().trigger(report)) {
			return false;
		}
		// The first task that answers false ends the chain, so later tasks never see a report an
		// earlier one rejected.
		for (ITask task : new ITask[] { new ContactValidationTask(), new ProfileInitPCTask(), new GetContact(), new GetLocation(), new SendProfileTask() }) {
			if (!task.apply(report)) {
				return false;
			}
		}
		return true;
	}

	@Test
	@Order(1)
	void aNewlyEnrolledSystemGetsItsContactsFromEnrollmentNotFromTheFlow() {
		ReportContext<Object, Object> report = new ReportContext<Object, Object>(primarySystem, defaultContact.getReference());
		// The flow stops early for a newly enrolled system, yet enrollment has already sent the
		// contacts.
		assertFalse(flow(report));
		assertTrue(report.isNewEnrolled());
		// Only lines mentioning contacts are kept, and each loses the text up to its first space,
		// so "X id contacts [...]" becomes "id contacts [...]". Here enrollment lists the
		// secondary contact before the location.
		assertEquals("[" + ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem") + " contacts [Pat Primary, Sam Second, Machine Location]]",
				EquinoxHost.eccLines().stream().filter(l -> l.contains("contacts")).map(l -> l.substring(l.indexOf(' ') + 1)).toList().toString());
	}

	@Test
	@Order(2)
	void theFlowSendsPrimaryLocationAndSecondaryContacts() {
		ReportContext<Object, Object> report = new ReportContext<Object, Object>(primarySystem, secondaryContact);
		assertTrue(flow(report));
		assertFalse(report.isNewEnrolled());
		String entityId = ProfileFactory.getEntityIdAlreadyCreated("PrimarySystem");
		// Sent by the flow itself, the order is primary, then location, then secondary.
		assertEquals(List.of("ECC/DefaultProfile " + entityId + " contacts [Pat Primary, Machine Location, Sam Second]"), EquinoxHost.eccLines());
		// The location contact stored under location.key takes its organization from the default
		// contact's company.
		assertEquals("Example Company", ((Contact) report.getProperties().get("location.key")).getOrganization());
	}

	@Test
	void theTriggerFiresForContactsLocationsAndProfileInputOnly() throws Exception {
		ServiceReference<?> admin = EquinoxHost.context().getServiceReference(IResourceAdmin.class);
		assertTrue(new ContactTrigger().trigger(new ReportContext<Object, Object>(primarySystem, location)));
		// Wrapped in a ProfileTransactionInput, even the admin reference fires the trigger,
		// although on its own it does not.
		assertTrue(new ContactTrigger().trigger(new ReportContext<Object, Object>(primarySystem, new ProfileTransactionInput(admin))));
		assertFalse(new ContactTrigger().trigger(new ReportContext<Object, Object>(primarySystem, admin)));
		assertFalse(new ContactTrigger().trigger(new ReportContext<Object, Object>(primarySystem, "content")));
	}

	@Test
	void getContactSortsThePrimaryAndSecondaryContactAndFailsWithoutAny() throws Exception {
		ReportContext<Object, Object> report = new ReportContext<Object, Object>(primarySystem, new ProfileTransactionInput(secondaryContact));
		assertTrue(new GetContact().apply(report));
		assertEquals("Sam Second", ((Contact) report.getProperties().get("sec.contact.key")).getName());
		assertEquals("Pat Primary", ((Contact) report.getProperties().get("contact.key")).getName());

		// Without the default contact GetContact has no primary contact and throws; the finally
		// block registers it again so later cases still find it.
		defaultContact.unregister();
		try {
			assertThrows(IllegalStateException.class, () -> new GetContact().apply(new ReportContext<Object, Object>(primarySystem, location)));
		} finally {
			defaultContact = EquinoxHost.register(IContact.class, new IContact() {
		}, DEFAULT_CONTACT);
		}
	}

	@Test
	void nothingIsSentForACaseWithoutASystem() {
		// The report has no system resource, and a contact is supplied, so the missing system is
		// the only reason the task answers false and writes no ECC line.
		ReportContext<Object, Object> report = new ReportContext<Object, Object>(null, secondaryContact);
		report.setReport(new ProfileContext());
		report.getProperties().put("contact.key", new Contact());
		assertFalse(new SendProfileTask().apply(report));
		assertTrue(EquinoxHost.eccLines().isEmpty());
	}
}
