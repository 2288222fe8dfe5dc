/*
 * Validation step of the contact flow that accepts every report context without inspecting it.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Logger;

public class ContactValidationTask extends AbstractContactTask {

	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
	public static final Logger logger = Logger.getLogger(ContactValidationTask.class.getName());

	public ContactValidationTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/**
	 * Returns true whatever the context's content, contacts or system id, so a flow containing
	 * this task always continues past it.
	 */
	@Override
	public boolean apply(ReportContext<Object, ProfileContext> reportContext) {
		return true;
	}

}
