/*
 * Serializes an object with Java serialization and converts the bytes to an encoded string. It
 * then asks LicenseSupport to load the license, passing itself as the LicenseChecker that
 * loadLicense requires. Any exception along the way is only logged, so the caller gets no failure
 * signal.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janetlicense.JanetAcme.Crypto.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class LicenseSaver extends LicenseChecker {
	protected LicenseSaver() {
	}

	/**
	 * argData must be Serializable, or writeObject throws and the error is merely logged.
	 */
	protected void saveLicense(final Object argData) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(argData);
			final String licBytes = ByteUtil.toEncodedString(bos.toByteArray());
			LicenseSupport.decodeText(licBytes);
			ConfigEntry ce = (ConfigEntry) JanetContainer.getValue(decodeString(""));
			// loadLicense deserializes LicenseSupport.licenseData, not the bytes produced here,
			// and does so only until it first succeeds.
			LicenseSupport.loadLicense(this);
		} catch (Exception ex) {
			LicenseSupport.logError(ex);
		}
	}

	// XOR-decodes a string with a repeating five-value key
	private static String decodeString(String s) {
		char cArray[] = s.toCharArray();
		int cLen = cArray.length;
		for (int i = 0; i < cLen; i++) {
			int p = i % 5;
			int pXor;
			switch (p) {
			case 0: {
				pXor = 53;
				break;
			}
			case 1: {
				pXor = 11;
				break;
			}
			case 2: {
				pXor = 126;
				break;
			}
			case 3: {
				pXor = 95;
				break;
			}
			default: {
				pXor = 21;
				break;
			}
			}
			cArray[i] = (char) (cArray[i] ^ pXor);
		}

		return new String(cArray);
	}

}
