/*
 * Stand-in for the outside ECC client library, which cannot be had here: only the members this project calls.
 */
package com.ibm.ecc.common;

import java.io.File;

/**
 * The client library's configuration: the folder it keeps its data in, one for the whole JVM.
 */
public class Config {
	private static File rootDataDirectory;

	public static synchronized void setRootDataDirectory(File directory) throws ECCException {
		if (directory == null || !directory.isDirectory()) {
			throw new ECCException("ECC0002", "The root data directory does not exist: " + directory, null);
		}
		rootDataDirectory = directory;
	}

	public static synchronized File getRootDataDirectory() {
		return rootDataDirectory;
	}

	public static synchronized boolean isSetRootDataDirectorySuccessful() {
		return rootDataDirectory != null;
	}
}
