/*
 * Workflow task that resolves the machine location for a case, converts it into a location
 * Contact, and stores it under LOCATION_KEY. The reference comes from the case content, or from a
 * ProfileTransactionInput, when it refers to an ILocation service; otherwise the selector looks it
 * up by system id. The primary contact's organization, stored by GetContact, is copied onto the
 * location, so that copy happens only if GetContact ran earlier.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.ServiceReference;

public class GetLocation extends AbstractContactTask {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	public static final Logger logger = Logger.getLogger(GetLocation.class.getName());

	protected final static String LOCATION_KEY = "location.key";

	public GetLocation() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@Override
	public boolean apply(ReportContext<Object, ProfileContext> reportContext) {

		ServiceReference locationReference = null;
		Contact systemLocation = null;

		try {
			// Exceptions from the service lookups or from the conversion are logged and leave the
			// location unset.
			if (reportContext.getContent() instanceof ServiceReference && Activator.getBundleContext().getService((ServiceReference) reportContext.getContent()) instanceof ILocation) {
				locationReference = (ServiceReference) reportContext.getContent();
			} else if (reportContext.getContent() instanceof ProfileTransactionInput
					&& Activator.getBundleContext().getService(((ProfileTransactionInput) reportContext.getContent()).getServiceReference()) instanceof ILocation) {
				locationReference = ((ProfileTransactionInput) reportContext.getContent()).getServiceReference();
			} else {
				// For example, when the content is a contact reference, the system's location is
				// looked up instead.
				locationReference = ECCContactLocationSelector.getInstance().getLocation(reportContext.getSystemId());
			}

			if (locationReference != null) {
				systemLocation = ECCHelper.toLocationContact(locationReference);
			}

		} catch (Exception ex) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "ESA Transmit GetLocation in profile flow hit an exception.", ex);
			}
		}

		if (systemLocation != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("GetLocation systemLocation is not null.");
			}
			// When the primary contact is absent or has no organization, the location keeps
			// whatever organization ECCHelper gave it.
			Contact contact = (Contact) reportContext.getProperties().get(GetContact.CONTACT_KEY);

			if (null != contact && null != contact.getOrganization()) {

				systemLocation.setOrganization(contact.getOrganization());

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("GetLocation() Organization has been set to " + contact.getOrganization());
				}

			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ESA Transmit GetLocation in profile flow found location");
			}

			// Nothing is stored when no location is found, and SendProfileTask then builds its
			// two-slot contact array.
			reportContext.getProperties().put(LOCATION_KEY, systemLocation);

		} else {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ESA Transmit GetLocation in profile flow did not find a location");
			}

		}

		// Returns true in every case, so a missing location never stops the flow, unlike a missing
		// contact in GetContact.
		return true;
	}
}
