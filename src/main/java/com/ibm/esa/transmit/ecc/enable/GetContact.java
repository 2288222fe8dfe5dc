/*
 * Workflow task that resolves the contact for a case and stores it in the report context's
 * properties, where GetLocation and SendProfileTask read it. The reference comes from the case
 * content when that is a contact service reference or a ProfileTransactionInput wrapping one.
 * Otherwise the selector looks it up by system id. The contact's service PID decides whether it is
 * stored under the primary or the secondary key, and the other contact of the pair is then looked
 * up by PID.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.IContact;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

public class GetContact extends AbstractContactTask {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	public static final Logger logger = Logger.getLogger(GetContact.class.getName());
	/**
	 * Property keys for the secondary and primary contacts; GetLocation and SendProfileTask read
	 * the same keys.
	 */
	protected final static String SECONDARY_CONTACT_KEY = "sec.contact.key";
	protected final static String CONTACT_KEY = "contact.key";

	private static final String SERVICE_PID = "service.pid";

	public GetContact() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@Override
	public boolean apply(ReportContext<Object, ProfileContext> reportContext) {
		ServiceReference contactReference = null;
		ServiceReference seccontactReference = null;

		Contact contact = null;

		try {
			// Each branch fetches the service object from the bundle context only to test its
			// type. Exceptions from these lookups or from the conversion are logged, and the
			// method falls through to the null-contact check.
			if (reportContext.getContent() instanceof ServiceReference && Activator.getBundleContext().getService((ServiceReference) reportContext.getContent()) instanceof IContact) {
				contactReference = (ServiceReference) reportContext.getContent();
			} else if (reportContext.getContent() instanceof ProfileTransactionInput
					&& Activator.getBundleContext().getService(((ProfileTransactionInput) reportContext.getContent()).getServiceReference()) instanceof IContact) {
				contactReference = ((ProfileTransactionInput) reportContext.getContent()).getServiceReference();
			} else {
				// Content that is neither a contact reference nor a contact-bearing transaction
				// input, such as a location reference, falls back to the system's contact.
				contactReference = ECCContactLocationSelector.getInstance().getContact(reportContext.getSystemId());
			}

			if (contactReference != null) {
				contact = ECCHelper.toContact(contactReference);
			}
		} catch (Exception ex) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "ESA Transmit GetContact in profile flow hit an exception.", ex);
			}
		}

		// A missing contact stops the flow with an IllegalStateException rather than a false
		// result.
		if (null == contact) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("GetContact An IllegalStateException will be thrown to the caller, because the Default System and/or Default Contact information is missing.");
			}
			throw new IllegalStateException("The Default System and/or Default Contact information is missing");
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("ESA Transmit GetContact in profile flow found contact");
		}

		// The found contact is the primary one if it is the default contact, otherwise the secondary one
		String servPid = (String) contactReference.getProperty(SERVICE_PID);
		// A reference with no service.pid, or with any other PID, is treated as the secondary
		// contact.
		if ("com.ibm.esa.DefaultContact".equals(servPid)) {
			reportContext.getProperties().put(CONTACT_KEY, contact);
			// The secondary contact is optional; when it is absent, SECONDARY_CONTACT_KEY stays
			// unset.
			seccontactReference = ECCContactLocationSelector.getInstance().getContactBypid("com.ibm.esa.SecondaryContact");
			if (null != seccontactReference) {
				Contact seccontact = ECCHelper.toContact(seccontactReference);
				reportContext.getProperties().put(SECONDARY_CONTACT_KEY, seccontact);
			}

		} else {
			reportContext.getProperties().put(SECONDARY_CONTACT_KEY, contact);
			// When no default contact exists, only the secondary key is set and CONTACT_KEY stays
			// absent.
			ServiceReference pricontactReference = ECCContactLocationSelector.getInstance().getContactBypid("com.ibm.esa.DefaultContact");
			if (null != pricontactReference) {
				Contact pricontact = ECCHelper.toContact(pricontactReference);
				reportContext.getProperties().put(CONTACT_KEY, pricontact);
			}
		}

		// Reaching this point means a contact was found; otherwise the method has already thrown.
		return true;
	}

}
