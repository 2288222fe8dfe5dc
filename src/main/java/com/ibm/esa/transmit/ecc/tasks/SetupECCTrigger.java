/*
 * Counterpart of the standalone trigger: inside Director it stores "true" under the same context
 * key, "SetupECCTrigger: is.in.director", and returns true; elsewhere it changes nothing and
 * returns false.
 */
package com.ibm.esa.transmit.ecc.tasks;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.utils.DirectorHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;

import java.util.logging.Logger;

/**
 * 
 * This trigger fires the ECC setup when running inside Director
 *
 */
public class SetupECCTrigger implements ITrigger {
	public static final Logger logger = Logger.getLogger(SetupECCTrigger.class.getName());

	public SetupECCTrigger() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	public boolean trigger(ICaseContext context) {
		if(DirectorHelper.isInDirector()) {
			context.getProperties().put("SetupECCTrigger: is.in.director", "true");
			return true;
		}
		return false;
	}

}
