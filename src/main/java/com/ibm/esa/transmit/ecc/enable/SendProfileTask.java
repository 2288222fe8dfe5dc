/*
 * Sends the contacts gathered by GetContact and GetLocation to the ProfileContext held as the
 * report, but only for systems not flagged as newly enrolled. The primary contact, optional
 * location and optional secondary contact are packed into an array and passed to setContacts. The
 * profile context is then closed whether or not the update succeeded.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Contact;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SendProfileTask extends AbstractContactTask {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	public static final Logger logger = Logger.getLogger(SendProfileTask.class.getName());

	public SendProfileTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@Override
	public boolean apply(ReportContext<Object, ProfileContext> reportContext) {

		// Systems flagged as newly enrolled by ProfileInitPCTask are skipped, and the task returns
		// false.
		if (!reportContext.isNewEnrolled()) {

			Contact ca[] = null;
			
			Contact contact = (Contact) reportContext.getProperties().get(GetContact.CONTACT_KEY);
			Contact seccontact = (Contact) reportContext.getProperties().get(GetContact.SECONDARY_CONTACT_KEY);
			Contact systemLocation = (Contact) reportContext.getProperties().get(GetLocation.LOCATION_KEY);
			// Without a location the array has two slots, [primary, secondary]; with one it has
			// three, [primary, location, secondary]. A missing secondary leaves the last slot
			// null, e.g. a lone contact gives [contact, null].
			if (systemLocation == null) {
				ca= new Contact[2];
				ca[0] = contact;
				if(null!=seccontact)
					ca[1]=seccontact;
			} 
			else {
				ca= new Contact[3];
				ca[0] = contact;
				ca[1] = systemLocation;
				if(null!=seccontact)
					ca[2]=seccontact;				
			}

			// The report is the ProfileContext that ProfileInitPCTask set.
			return sendContact(reportContext.getReport(), reportContext.getSystemId(), ca);
			
		} else {
			return false;
		}

	}

	private boolean sendContact(ProfileContext profileContext, String systemId, Contact[] ca) {

		// With a null systemId nothing is sent, the context is not closed here, and false is
		// returned.
		if (systemId != null) {
			try {

				System.out.println("***********************************sendContact"+profileContext.getEntityId());
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Updating contact/location information for " + systemId + " for entityId "+ profileContext.getEntityId());
				}
				
				// An ECCException from this update returns false, and the finally block still
				// closes the context.
				profileContext.setContacts(ca);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("sendContact() The contact/location information has been submitted.");
				}
			} catch (ECCException eccexc) {

				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "sendContact(): ECCException message = " + eccexc.getMessage(), eccexc);
				}

				return false;

			} finally {
				// Close failures are only logged and do not change the result.
				try {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("sendContact() Closing the ProfileContext object...");
					}
					profileContext.close();
				} catch (ECCException eccExc) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "sendContact() Error closing the Profile Context object. ", eccExc);
					}
				}
			}

			// True means setContacts completed without an ECCException.
			return true;

		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("sendContact() systemId was null, nothing will be sent.");
			}
		}
		return false;

	}

}
