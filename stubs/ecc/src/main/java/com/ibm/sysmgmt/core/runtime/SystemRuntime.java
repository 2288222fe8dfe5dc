/*
 * Stand-in for the outside system runtime library, which cannot be had here: only the members this project calls.
 */
package com.ibm.sysmgmt.core.runtime;

/**
 * Gives the environment of the machine this JVM runs on.
 */
public class SystemRuntime {
	private static final SystemRuntime RUNTIME = new SystemRuntime();

	public static SystemRuntime getRuntime() {
		return RUNTIME;
	}

	public SystemEnvironment getEnvironment() {
		return new SystemEnvironment();
	}
}
