/*
 * Base for the contact-profile workflow tasks. The generic apply(ICaseContext) casts the case
 * context to a ReportContext over ProfileContext and passes it to the subclass's typed apply,
 * returning that result unchanged. The constructor sets the shared logger's level from LogFactory
 * each time a task is created.
 */
package com.ibm.esa.transmit.ecc.enable;

import com.ibm.ecc.common.ProfileContext;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.logging.Logger;

public abstract class AbstractContactTask implements ITask {
	
	public static final String copyright = "Licensed Materials - Property of Example Vendor, 5722-SSI, 5765-E73, 5639-N89\n\n"
			+ "(C) Copyright Example Vendor Corp. 2012. All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	public static final Logger logger = Logger.getLogger(AbstractContactTask.class.getName());

	public AbstractContactTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/**
	 * Unchecked cast, so generic parameters are not verified: the caller must pass a
	 * ReportContext, and any other ICaseContext fails here with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public boolean apply(ICaseContext cc) {

		ReportContext<Object, ProfileContext> rc = (ReportContext<Object, ProfileContext>) cc;

		return apply(rc);
	}

	/**
	 * Each concrete task implements this, and its boolean is exactly what the workflow receives
	 * from apply(ICaseContext).
	 */
	public abstract boolean apply(ReportContext<Object, ProfileContext> reportContext);

}
