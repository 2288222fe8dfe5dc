/*
 * Thin wrappers over java.util.Base64's basic encoder and decoder; both decode forms throw
 * IllegalArgumentException on input that is not valid Base64.
 */
package com.ibm.esa.transmit.ecc.utils;

import java.util.Base64;

/**
 * The Base64 encoding of the password files.
 */
public class Base64Crypto {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return Base64.getDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return Base64.getDecoder().decode(data);
	}
}
