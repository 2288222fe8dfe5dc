package com.ibm.esa.transmit.enable;

import org.osgi.framework.ServiceReference;

/**
 * Asks the contact flow to send the profile for the referenced contact or location service.
 */
public class ProfileTransactionInput {

	private final ServiceReference serviceReference;

	public ProfileTransactionInput(ServiceReference serviceReference) {
		this.serviceReference = serviceReference;
	}

	public ServiceReference getServiceReference() {
		return serviceReference;
	}
}
