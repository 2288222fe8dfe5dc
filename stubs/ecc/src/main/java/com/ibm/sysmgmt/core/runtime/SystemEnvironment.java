/*
 * Stand-in for the outside system runtime library, which cannot be had here: only the members this project calls.
 */
package com.ibm.sysmgmt.core.runtime;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The machine's identity: the operating system and architecture from the JVM, the host name from
 * the network, and the hardware from the DMI files of /sys/class/dmi/id (or of the folder named
 * by -Dsysmgmt.dmi.dir). A value that cannot be read is null.
 */
public class SystemEnvironment {

	public String getOSType() {
		return System.getProperty("os.name");
	}

	public String getOSVersion() {
		return System.getProperty("os.version");
	}

	public String getArchitecture() {
		return System.getProperty("os.arch");
	}

	public String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {
			return null;
		}
	}

	public String getManufacturer() {
		return readDmi("sys_vendor");
	}

	public String getSerialNumber() {
		return readDmi("product_serial");
	}

	public String getMachineType() {
		return readDmi("product_name");
	}

	public String getModelNumber() {
		return readDmi("product_version");
	}

	public String getSystemGUID() {
		return readDmi("product_uuid");
	}

	private static String readDmi(String name) {
		Path file = Paths.get(System.getProperty("sysmgmt.dmi.dir", "/sys/class/dmi/id"), name);
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
		} catch (IOException | SecurityException e) {
			return null;
		}
	}
}
