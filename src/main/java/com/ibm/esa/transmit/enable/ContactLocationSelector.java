package com.ibm.esa.transmit.enable;

import com.ibm.esa.enable.IContact;
import com.ibm.esa.enable.ILocation;
import com.ibm.esa.transmit.ecc.internal.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Selects the contact and location services of a system from the service registry. A system
 * without its own contact or location gets the default one.
 */
public class ContactLocationSelector {

	public static final Logger logger = Logger.getLogger(ContactLocationSelector.class.getName());

	private static final String SYSTEM_ID = "system.id";
	private static final String DEFAULT_CONTACT_PID = "com.ibm.esa.DefaultContact";
	private static final String DEFAULT_LOCATION_PID = "com.ibm.esa.DefaultLocation";

	/**
	 * The contact service with the given service pid, or null.
	 */
	public ServiceReference getContactBypid(String pid) {
		return first(IContact.class, "(" + Constants.SERVICE_PID + "=" + pid + ")");
	}

	/**
	 * The contact service of the system, else the default contact.
	 */
	public ServiceReference getContact(String systemId) {
		ServiceReference ref = systemId == null ? null : first(IContact.class, "(" + SYSTEM_ID + "=" + systemId + ")");
		return ref != null ? ref : getContactBypid(DEFAULT_CONTACT_PID);
	}

	/**
	 * The contact services of the system, else every contact service of no system with the
	 * default contact first; never null.
	 */
	public ServiceReference[] getContacts(String systemId) {
		ServiceReference[] refs = systemId == null ? null : find(IContact.class, "(" + SYSTEM_ID + "=" + systemId + ")");
		if (refs != null) {
			return refs;
		}
		List<ServiceReference> contacts = new ArrayList<ServiceReference>();
		refs = find(IContact.class, "(!(" + SYSTEM_ID + "=*))");
		if (refs != null) {
			for (ServiceReference ref : refs) {
				if (DEFAULT_CONTACT_PID.equals(ref.getProperty(Constants.SERVICE_PID))) {
					contacts.add(0, ref);
				} else {
					contacts.add(ref);
				}
			}
		}
		return contacts.toArray(new ServiceReference[contacts.size()]);
	}

	/**
	 * The location service of the system, else the default location; a null id gives the
	 * default.
	 */
	public ServiceReference getLocation(String systemId) {
		ServiceReference ref = systemId == null ? null : first(ILocation.class, "(" + SYSTEM_ID + "=" + systemId + ")");
		return ref != null ? ref : first(ILocation.class, "(" + Constants.SERVICE_PID + "=" + DEFAULT_LOCATION_PID + ")");
	}

	public ServiceReference getLocationContact(String systemId) {
		return getLocation(systemId);
	}

	private ServiceReference first(Class<?> service, String filter) {
		ServiceReference[] refs = find(service, filter);
		return refs == null ? null : refs[0];
	}

	private ServiceReference[] find(Class<?> service, String filter) {
		try {
			return Activator.getBundleContext().getServiceReferences(service.getName(), filter);
		} catch (InvalidSyntaxException e) {
			logger.log(Level.WARNING, "invalid filter " + filter, e);
			return null;
		}
	}
}
