package com.ibm.esa.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product's version and driver (build) id, from the version.properties that the build fills.
 */
public class Version {

	private static Version productVersion;

	private final Properties properties = new Properties();

	private Version() {
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// the version stays unknown
		}
	}

	public static synchronized Version productVersion() {
		if (productVersion == null) {
			productVersion = new Version();
		}
		return productVersion;
	}

	public String getDriverId() {
		return properties.getProperty("driver");
	}

	public String toString() {
		return properties.getProperty("version");
	}
}
