package com.dorrotor.janetlicense.JanetAcme.Crypto;

import com.dorrotor.janetlicense.JanetLicenseException;

/**
 * Block and text helpers of the licence cipher. This build holds no cipher and no licence
 * encoding: every member refuses.
 */
public class ByteUtil {
	/**
	 * Returned rather than thrown, so each member can write "throw refuse()" and the compiler sees
	 * it end there.
	 */
	static JanetLicenseException refuse() {
		return new JanetLicenseException("No licence can be validated in this build");
	}

	public static void clearBlock(byte[] block) {
		throw refuse();
	}

	public static void copyBlock(byte[] from, byte[] to) {
		throw refuse();
	}

	public static String toEncodedString(byte[] bytes) {
		throw refuse();
	}

	public static byte[] parseBytes(String text) {
		throw refuse();
	}

	public static String toText(byte[] bytes) {
		throw refuse();
	}
}
