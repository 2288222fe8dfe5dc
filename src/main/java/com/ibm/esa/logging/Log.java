package com.ibm.esa.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A log that writes through a java.util.logging logger.
 */
public class Log {

	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void warn(String message) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.warning(message);
		}
	}
}
