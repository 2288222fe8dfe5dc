package com.ibm.esa.transmit.ecc.utils;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.resource.IResourceAdmin;
import com.ibm.esa.transmit.ecc.internal.Activator;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Figures out which system resources to use for the transmit to ecc
 *
 */
public class SystemSelector {
	public static final String copyright = "Licensed Materials - Property of Acme, 5722-SSI, 5765-E73, 5639-N89\n\n" + //$NON-NLS-1$
									"(C) Copyright Acme Corp. 2012. All Rights Reserved.\n\n" +  //$NON-NLS-1$
									"US Government Users Restricted Rights - Use, duplication or\n" +  //$NON-NLS-1$
									"disclosure restricted by GSA ADP Schedule Contract with Acme Corp."; //$NON-NLS-1$

	/**
	 * Logger for this class
	 */
	public final static Logger logger = Logger
			.getLogger(com.ibm.esa.transmit.ecc.utils.SystemSelector.class
					.getName());
	{
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	public SystemSelector() {
	}

	/**
	 * Locate the specified system resource based on the supplied ID
	 * @param systemId The system ID or Name
	 * @return the resource for the system or null
	 */
	public IResource getSystem(String systemId){
		IResourceAdmin admin = getResourceAdmin();
		IResource system = admin != null ? admin.getResource(systemId) : null;
		if (system != null){
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("found system resource for: " + systemId); //$NON-NLS-1$
			}

		}else{
			// An unknown ID, including null, falls back to "PrimarySystem" once. This check ends
			// the recursion when that fallback is itself missing, and null is returned.
			if (systemId != null && systemId.equals("PrimarySystem"))
				return null;
			return getSystem("PrimarySystem");
		}
		return system;

	}

	public IResource[] getRelatedSystem(String systemId, String relationship, String resourceType, boolean isReverse) {
		IResourceAdmin admin = getResourceAdmin();
		IResource[] resources = null;
		try {
			// Any exception from the lookup is logged and turned into a null result.
			resources = admin.getRelatedResources(systemId,relationship,resourceType, isReverse);
		} catch (Exception e) {
			logger.log(Level.WARNING, "error creating resource filter.", e);
			return null;
		}
		return resources;
	}
	/**
	 * Get all system resources
	 * @return the system resources or null
	 */
	public IResource[] getSystems(){
		IResourceAdmin admin = getResourceAdmin();
		if (admin != null) {
			try {
				// A null filter asks for all resources.
				return admin.getResources(null);
			} catch (InvalidSyntaxException e) {
				logger.log(Level.WARNING, "error creating resource filter.", e);
				return null;
			}
		} else {
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("ResourceAdmin not available yet."); //$NON-NLS-1$
			}
			return null;
		}
	}

	/**
	 * get the resourceAdmin object
	 * @return the resource admin service, or null while none is registered
	 */
	protected IResourceAdmin getResourceAdmin(){
		// The service is looked up again on every call rather than cached.
		ServiceReference ref = Activator.context.getServiceReference(IResourceAdmin.class.getName());
		return ref != null ? (IResourceAdmin)Activator.context.getService(ref) : null;
	}
}
