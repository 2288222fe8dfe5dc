package com.ibm.esa.transmit.utils;

/**
 * Checks the machine type, model and serial of IBM systems.
 */
public class DataFieldValidator {

	/**
	 * A serial is bad when it is null, blank or "UNKNOWN" in any case.
	 */
	public static boolean isBadSerial(String serial) {
		return serial == null || serial.trim().length() == 0 || "UNKNOWN".equalsIgnoreCase(serial.trim());
	}

	public static boolean isValidIbmMachineType(String type) {
		return isLettersOrDigits(type, 4);
	}

	public static boolean isValidIbmMachineModel(String model) {
		return isLettersOrDigits(model, 3);
	}

	public static boolean isValidIbmMachineSerial(String serial) {
		return isLettersOrDigits(serial, 7) && !isBadSerial(serial);
	}

	private static boolean isLettersOrDigits(String value, int length) {
		return value != null && value.matches("[A-Za-z0-9]{" + length + "}");
	}
}
