/*
 * Checks whether the system is newly enrolled by looking for an entity id on a temporary
 * default-profile context. It then fetches the system's ProfileContext from ProfileFactory and
 * sets it as the report that later tasks use. Any exception is logged and makes the task return
 * false.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfileInitPCTask extends AbstractContactTask {
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	public static final Logger logger = Logger.getLogger(ProfileInitPCTask.class.getName());

	public ProfileInitPCTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	@Override
	public boolean apply(ReportContext<Object, ProfileContext> reportContext) {
		try {
			ProfileContext pfcontext = new ProfileContext();

			// This context only decides enrollment and is closed, not stored. No entity id on the
			// default profile means the case counts as newly enrolled.
			pfcontext.associateWithDefaultProfile();

			if (null == pfcontext.getEntityId()) {
				reportContext.setNewEnrolled(true);
			}else{
				reportContext.setNewEnrolled(false);				
			}
			pfcontext.close();
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ESA Transmit ProfileInitPCTask is getting ProfileContext object.");
			}

			// This is the context SendProfileTask later fills with contacts and closes.
			ProfileContext pc = ProfileFactory.getProfile(reportContext.getSystemId());

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ESA Transmit ProfileInitPCTask got profile with entityId as " + pc.getEntityId());
			}

			reportContext.setReport(pc);
			
			return true;
		}
		catch (Exception ex) {
			// Any failure, including one during the enrollment check, yields false; by then the
			// new-enrolled flag may already be set.
			logger.log(Level.WARNING, "error creating profile context", ex);
			return false;
		}
	}

}
