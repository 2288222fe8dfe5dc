package com.ibm.esa.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives the ESA log configuration to the bundle's java.util.logging loggers.
 */
public class LogFactory {

	/**
	 * The level configured for the root java.util.logging logger.
	 */
	public static Level getJavaLogLevel() {
		return Logger.getLogger("").getLevel();
	}

	public static Log getLog(String name) {
		return new Log(Logger.getLogger(name));
	}
}
