/*
 * Workflow trigger that fires ECC setup only when not running inside Director: it then stores
 * "false" under the context key "SetupECCTrigger: is.in.director" and returns true; otherwise it
 * leaves the context unchanged and returns false.
 */
package com.ibm.esa.transmit.ecc.tasks;

import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.utils.DirectorHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;

import java.util.logging.Logger;

/**
 * 
 * This trigger fires the ECC setup when not running inside Director
 *
 */
public class SetupECCStandaloneTrigger implements ITrigger {
	public static final Logger logger = Logger.getLogger(SetupECCStandaloneTrigger.class.getName());

	public SetupECCStandaloneTrigger() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	public boolean trigger(ICaseContext context){
		if(!DirectorHelper.isInDirector()) {
			context.getProperties().put("SetupECCTrigger: is.in.director", "false");
			return true;
		}
		return false;
	}

}
