package com.ibm.esa.transmit.utils;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Identity;

/**
 * Tells the platform the agent runs on, from the system properties.
 */
public class PlatformDetectionHelper {

	private static final String CALLHOME_APP_ID = "callhome.app.id";
	private static final String IDENTITY_COMPONENT = "identity.component";

	public static ExtendedAttribute getCallhomeAppId() {
		return getAttribute(CALLHOME_APP_ID);
	}

	public static ExtendedAttribute getIdentityComponent() {
		return getAttribute(IDENTITY_COMPONENT);
	}

	private static ExtendedAttribute getAttribute(String name) {
		String value = System.getProperty(name);
		return value == null ? null : new ExtendedAttribute(name, value);
	}

	public static boolean hasSDMCcodeStack() {
		return "true".equals(System.getProperty("isSDMC"));
	}

	/**
	 * Sets the product of a software submitter to "IBM/" and the platform.
	 */
	public static void setSWSubmitterProduct(Identity submitter) {
		String platform;
		if ("true".equals(System.getProperty("isHMC"))) {
			platform = "HMC";
		} else if (hasSDMCcodeStack()) {
			platform = "SDMC";
		} else {
			platform = System.getProperty("os.name");
		}
		submitter.setProduct("IBM/" + platform);
	}
}
