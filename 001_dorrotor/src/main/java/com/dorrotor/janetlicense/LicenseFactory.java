/*
 * Creates License objects by name and, when run, starts loading through a new LicenseManager.
 * getInvoker reads a ConfigEntry from JanetContainer, instantiates the class it names and binds
 * that instance with the entry's value into a ReflectiveInvoker.
 */
package com.dorrotor.janetlicense;

class LicenseFactory implements LicenseHandler {
	protected LicenseFactory() {
	}

	static License createLicense(String name) {
		return new License(name);
	}

	public void run() {
		(new LicenseManager()).loadLicenses();
	}

	public ReflectiveInvoker getInvoker() {
		ReflectiveInvoker PI = new ReflectiveInvoker();
		// A missing entry leaves ce null; reading ce.name then throws inside the try, which
		// reports JanetLicenseException.
		ConfigEntry ce = (ConfigEntry) JanetContainer.getValue(decodeString(""));
		Object obj = null;
		try {
			String name = ce.name;
			// The replacement is written into the shared ConfigEntry itself, so later readers see
			// the new name.
			if (name.equals(decodeString(""))) {
				ce.name = decodeString("");
			}
			// Needs an accessible no-argument constructor; any failure is logged and rethrown as
			// JanetLicenseException.
			obj = Class.forName(ce.name).newInstance();
		} catch (Throwable th) {
			LicenseSupport.logError(th);
			throw new JanetLicenseException(decodeString(""));
		}
		PI.bind(obj, ce.value);
		return PI;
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
				pXor = 64;
				break;
			}
			case 1: {
				pXor = 25;
				break;
			}
			case 2: {
				pXor = 115;
				break;
			}
			case 3: {
				pXor = 78;
				break;
			}
			default: {
				pXor = 65;
				break;
			}
			}
			cArray[i] = (char) (cArray[i] ^ pXor);
		}

		return new String(cArray);
	}
}
