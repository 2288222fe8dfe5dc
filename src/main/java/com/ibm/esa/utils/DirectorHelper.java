package com.ibm.esa.utils;

/**
 * Tells whether the agent runs inside Director.
 */
public class DirectorHelper {

	public static boolean isInDirector() {
		return "true".equals(System.getProperty("isDirector"));
	}
}
