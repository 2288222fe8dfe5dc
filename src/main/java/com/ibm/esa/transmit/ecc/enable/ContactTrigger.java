/*
 * Decides whether a case starts the contact flow by inspecting the case's "content" property. An
 * OSGi service reference qualifies when its objectClass property names the IContact or ILocation
 * interface, whether that property is stored as a String array or as a single String. A
 * ProfileTransactionInput qualifies without further checks. Anything else, including a missing
 * property, does not qualify.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.enable.ProfileTransactionInput;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class ContactTrigger implements ITrigger {

	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	public static final Logger logger = Logger.getLogger(ContactTrigger.class.getName());

	public ContactTrigger() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean trigger(ICaseContext context) {

		Object obj = context.getProperties().get("content");

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Content: " + obj);
			logger.fine("Props: " + context.getProperties());
		}

		if (obj instanceof ServiceReference<?>) {

			ServiceReference<Object> ref = (ServiceReference<Object>) obj;

			// objectClass is normally a String array, but a lone String is also accepted below.
			Object objCls = ref.getProperty(Constants.OBJECTCLASS);

			// Only contact or location services start the flow
			if (objCls instanceof String[]) {
				String[] objectClasses = (String[]) objCls;

				// Null entries are skipped and the first matching name returns true, e.g.
				// {"x.Other", the IContact name} matches on its second entry.
				for (String objectClass : objectClasses) {
					if (null != objectClass && (IContact.class.getName().equals(objectClass) || ILocation.class.getName().equals(objectClass))) {
						return true;
					}
				}

			} else if (objCls instanceof String) {

				String objectClass = (String) objCls;

				if (null != objectClass && (IContact.class.getName().equals(objectClass) || ILocation.class.getName().equals(objectClass))) {
					return true;
				}
			}

		} else if (obj instanceof ProfileTransactionInput) {
			return true;
		}

		// Null content, references naming only other interfaces, and all other content types end
		// here.
		return false;
	}

}
