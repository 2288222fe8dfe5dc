package com.ibm.esa.transmit.ecc;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.protocol.Address;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.IdentityType;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.enable.ECCContactLocationSelector;
import com.ibm.esa.transmit.ecc.utils.ECCHelper;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.transmit.utils.DataFieldValidator;
import com.ibm.esa.transmit.utils.PlatformDetectionHelper;
import com.ibm.esa.utils.Version;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ReportContext;

import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cross-transmitter interface to the submitter of an ECC actor
 */
public class Submitter {
	/**
	 * Copyright notice
	 */
	public static final String copyright = Copyright.copyright;
	/**
	 * Logger for this class
	 */
	public static final Logger logger = Logger.getLogger(Submitter.class.getName());

	/**
	 * Sets the level of the class logger from the ESA log configuration.
	 * 
	 */
	public Submitter() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/**
	 * Gets the problem submitter identifying the generic source of the problem
	 * 
	 * @param ctx
	 * the CaseContext from which meta data is derived
	 */
	public static Identity getSubmitter(ICaseContext ctx) {
		// Anything that is not a ReportContext fails here with a ClassCastException.
		ReportContext context = (ReportContext) ctx;
		return getSubmitter(context.getSystem());
	}

	/**
	 * Gets the problem submitter identifying the generic source of the problem
	 * 
	 * @param system
	 * the cim system from which meta data is derived
	 */
	public static Identity getSubmitter(IResource system) {
		return getSubmitter(system.getProperties());
	}

	/**
	 * Gets the problem submitter identifying the generic source of the problem
	 * 
	 * @param system
	 * the cim system properties from which meta data is derived
	 */
	public static Identity getSubmitter(Dictionary system) {
		Identity submitter = new Identity();

		if (system != null) {
			Object type = system.get("system.ibm.machine.type");
			Object model = system.get("system.ibm.machine.model");
			Object serial = system.get("system.serial");

			// A missing type or model is printed as "null", e.g. "IBM/null/null"; with values
			// present it looks like "IBM/9117/MMA".
			submitter.setProduct("IBM/" + type + "/" + model);
			// A serial stored as a non-String fails this cast; bad serials become "UNKNOWN", upper
			// case, unlike the "Unknown" used by getSoftwareSubmitter.
			if (!DataFieldValidator.isBadSerial((String) serial)) {
				submitter.setSerialNumber(serial.toString());
			} else {
				submitter.setSerialNumber("UNKNOWN");
			}
		}

		String callhomeId = null;
		ExtendedAttribute callhomeAppExtendedAttribute = PlatformDetectionHelper.getCallhomeAppId();
		if (callhomeAppExtendedAttribute != null) {
			callhomeId = callhomeAppExtendedAttribute.getAttributeValue();
		}

		// A null or blank call-home id falls back to "Service Agent".
		if (callhomeId == null || (callhomeId != null && callhomeId.trim().length() == 0)) {
			callhomeId = "Service Agent";
		}

		submitter.setName(callhomeId);
		return submitter;
	}

	/**
	 * Gets the software problem submitter identifying the generic source of the problem
	 * 
	 * @param endpoint
	 * the id of the endpoint system
	 */
	public static Identity getSoftwareSubmitter(String endpoint) {
		Identity submitter = new Identity();

		// get System properties from the primary system resource
		Dictionary system = null;
		IResource itmResource = new SystemSelector().getSystem("PrimarySystem");
		if (itmResource != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("SystemSelector().getSystem('PrimarySystem') succeeded");
			}

			system = itmResource.getProperties();
		} else {
			logger.log(Level.WARNING, "SystemSelector().getSystem('PrimarySystem') returned NULL!!!");
		}

		// now get the metadata
		String type = null;
		String model = null;
		String serial = null;
		String manufacturer = null;
		String hostname = null;

		String serviceTag = null; // symptom.submitting.guid

		if (system != null) {
			type = (String) system.get("system.ibm.machine.type");
			model = (String) system.get("system.ibm.machine.model");
			serial = (String) system.get("system.serial");
			manufacturer = (String) system.get("system.manufacturer");
			hostname = (String) system.get("system.host.name");

			serviceTag = (String) system.get("symptom.submitting.guid");
		}

		// diff diff systems collect data differently
		if (manufacturer == null) {
			manufacturer = "Unknown";
		}
		if (type == null) {
			type = "Unknown";
		}
		// Some systems store the model under "system.model" instead of the IBM-specific key.
		if (model == null && system !=null) {
			model = (String)system.get("system.model");
		}
		if (model == null) {
			model = "Unknown";
		}
		if (hostname == null) {
			hostname = "Unknown";
		}

		submitter.setHostName(hostname);

		if (PlatformDetectionHelper.hasSDMCcodeStack()) {
			// Without the endpoint and PrimarySystem resources, no DPSM product name is set.
			IResource res = new SystemSelector().getSystem(endpoint);
			Dictionary props = res != null ? res.getProperties() : null;
			if (props != null) {
				String dpsmType = (String) props.get("system.director.pm.type");
				if ("DPSM".equalsIgnoreCase(dpsmType)) {
					submitter.setProductName("DPSM");
					// getLocation throws IllegalStateException when no valid location exists,
					// which aborts building the submitter.
					submitter.setCountry(getLocation(itmResource).getCountry());
				}
			}

		}

		// A bad serial is replaced by the submitting guid; if that is also absent, the serial ends
		// up as "Unknown".
		if (DataFieldValidator.isBadSerial(serial) && system != null) {
			serial = (String) system.get("symptom.submitting.guid");
		}

		if (serial != null) {
			submitter.setSerialNumber(serial);
		} else {
			submitter.setSerialNumber("Unknown");
		}

		submitter.setType(IdentityType.software);

		PlatformDetectionHelper.setSWSubmitterProduct(submitter); /* product */

		ExtendedAttribute callhomeApp = PlatformDetectionHelper.getCallhomeAppId();
		if (callhomeApp != null) {
			// Unlike getSubmitter(Dictionary), a blank attribute value is used as is here.
			submitter.setName(callhomeApp.getAttributeValue()); /* AppName */
		} else {
			submitter.setName("Service Agent"); /* default AppName */
		}

		Version v = Version.productVersion();
		// The version string is the product version, then a space, then the driver id.
		submitter.setVersion(v.toString() + " " + v.getDriverId());
		return submitter;
	}

	/**
	 * Set up the contact location that this problem is to be reported to (i.e. the subject
	 * location)
	 */
	protected static Address getLocation(IResource resource) {
		// The location is looked up by the resource's name.
		Address subjLoc = ECCContactLocationSelector.getInstance().getECCLocation(resource.getName());

		if (!ECCHelper.isValidLocation(subjLoc)) {
			logger.log(Level.WARNING, "location is not valid. quitting flow.");
			throw new IllegalStateException("location information is not valid. aborting problem workflow.");
		}

		return subjLoc;
	}

}
