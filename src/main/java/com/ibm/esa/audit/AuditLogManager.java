package com.ibm.esa.audit;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes audit entries to the "com.ibm.esa.audit" logger.
 */
public class AuditLogManager {

	public static final Logger logger = Logger.getLogger("com.ibm.esa.audit");

	/**
	 * Writes one INFO record of the message key and its arguments.
	 */
	public static void log(String key, String[] args) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info(key + " " + Arrays.toString(args));
		}
	}
}
