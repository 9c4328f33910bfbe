/*
 * Static helpers shared by the license classes. A static initializer reads the debug flag and
 * separators from system properties. The helpers search path lists for a named file, locate a
 * bundled resource, log errors when debug is on and deserialize licenseData into JanetContainer.
 * Classes for the resource and the container are looked up once and cached in resourceClass and
 * containerClass. Loading happens until one pass succeeds; after that licensePending stays false
 * and later calls do nothing.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janetlicense.JanetAcme.Crypto.Encoder;
import com.dorrotor.janetlicense.JanetAcme.Crypto.EncoderImpl;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

class LicenseSupport {
	protected final static String LICENSE_TEXT = "";
	protected final static String PRODUCT_TEXT = "";
	protected final static String VENDOR_TEXT = "";
	protected static String pathSeparator = "";
	protected static String fileSeparator = "";
	protected static byte[] licenseData = null;
	private static boolean licensePending = true;
	private static boolean debug = false;
	private static final String SETTINGS_TEXT = "";
	static Class resourceClass;
	static Class containerClass;
	static {
		try {
			String debugProp = System.getProperty(decodeString(""));
			// Debug output is enabled only when the property exists and equals the decoded value
			// exactly.
			if (debugProp != null && debugProp.equals(decodeString("")))
				debug = true;
			pathSeparator = System.getProperty(decodeString(""));
			fileSeparator = System.getProperty(decodeString(""));
		} catch (Exception ex) {
		}
	}

	/**
	 * Turns a false condition into an unchecked RuntimeException; true returns normally.
	 */
	protected static void doCheck(boolean argFlag) {
		if (!argFlag) {
			throw new RuntimeException(decodeString(""));
		}
	}

	protected static void doCheck(boolean argFlag, String argMsg) {
		if (!argFlag) {
			throw new RuntimeException(decodeString("") + argMsg);
		}
	}

	protected static String getConfigPath() {
		try {
			// Returns null when the property is unset, empty or unreadable, or when no listed
			// directory holds the file.
			String cp = System.getProperty(decodeString(""));
			if (cp != null && !cp.equals("")) {
				return findConfigFile(cp);
			}
		} catch (Exception ex) {
		}
		return null;
	}

	protected static String getResourcePath() {
		// The first call loads and caches the class. A null resource makes getPath throw here,
		// while openResourceStream catches that case and returns null.
		Class caller = resourceClass;
		if (caller == null) {
			caller = loadClass(decodeString(""));
			resourceClass = caller;
		}
		return caller.getResource(decodeString("")).getPath();
	}

	protected static InputStream openResourceStream() {
		try {
			Class caller = resourceClass;
			if (caller == null) {
				caller = loadClass(decodeString(""));
				resourceClass = caller;
			}
			return caller.getResource(decodeString("")).openStream();
		} catch (Exception ex) {
		}
		return null;
	}

	protected static String findConfigFile(String argPath) {
		// Each entry is trimmed by stripSuffix. A candidate counts as found if it can be opened,
		// and it is closed right away. The first readable candidate is returned as a full path.
		StringTokenizer st = new StringTokenizer(argPath, pathSeparator);
		while (st.hasMoreTokens()) {
			String dir = stripSuffix(st.nextToken());
			String cand = dir + fileSeparator + decodeString("");
			try {
				new FileInputStream(cand).close();
				return (new StringBuffer()).append("").append(cand).toString();
			} catch (Exception ex) {
			}
		}
		return null;
	}

	protected static String findDirectoryOf(String argFile) {
		// Returns the directory holding argFile, whereas findFilePath returns the full file path;
		// both stop at the first readable match.
		String pathList = System.getProperty(decodeString(""));
		StringTokenizer st = new StringTokenizer(pathList, pathSeparator);
		while (st.hasMoreTokens()) {
			String dir = stripSuffix(st.nextToken());
			String cand = dir + fileSeparator + argFile;
			try {
				new FileInputStream(cand).close();
				return dir;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	protected static String findFilePath(String argFile) {
		String pathList = System.getProperty(decodeString(""));
		StringTokenizer st = new StringTokenizer(pathList, pathSeparator);
		while (st.hasMoreTokens()) {
			String dir = stripSuffix(st.nextToken());
			String cand = dir + fileSeparator + argFile;
			try {
				new FileInputStream(cand).close();
				return cand;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	protected static String decodeText(String argText) {
		// Feeds the text to a new EncoderImpl and returns its toString result.
		Encoder encoder = new EncoderImpl();
		encoder.add(argText);
		return encoder.toString();
	}

	protected static void loadLicense(Object argSaver) {
		// The caller must pass a LicenseChecker, or JanetLicenseException is thrown before
		// anything is read.
		if (!(argSaver instanceof LicenseChecker)) {
			throw new JanetLicenseException(decodeString(""));
		}
		try {
			// licensePending is cleared only after the object is stored, so a failed pass is
			// retried on the next call.
			if (licensePending) {
				ByteArrayInputStream bis = new ByteArrayInputStream(licenseData);
				ObjectInputStream ois = new ObjectInputStream(bis);
				Object L = ois.readObject();
				Class container = containerClass;
				if (container == null) {
					container = loadClass(decodeString(""));
					containerClass = container;
				}
				// The deserialized object is stored under the container class's fully qualified
				// name.
				JanetContainer.put(container.getName(), L);
				licensePending = false;
				ois.close();
			}
		} catch (Throwable th) {
			// A missing class surfaces from loadClass as NoClassDefFoundError and becomes
			// JanetLicenseException; every other failure is silently ignored.
			if (th instanceof NoClassDefFoundError) {
				throw new JanetLicenseException();
			}
		}
	}

	protected static void logError(Throwable argT) {
		// Prints the message and stack trace between two marker lines, only in debug mode.
		if (debug) {
			System.err.println(decodeString(""));
			System.err.println(argT.getMessage());
			argT.printStackTrace();
			System.err.println(decodeString(""));
		}
	}

	// For a path with a matching 4-character ending, drops the ending and
	// the last path segment after a separator.
	private static String stripSuffix(String argPath) {
		String ext = argPath;
		if (ext.length() > 4) {
			ext = argPath.substring(argPath.length() - 4, argPath.length());
			if (!ext.equals(decodeString(""))) {
				ext = argPath;
			} else {
				String tmp = argPath.substring(0, argPath.length() - 4);
				int p;
				// The backward scan stops above index 1, so a separator at index 0 or 1 is never
				// found and the whole stripped path is kept. For example, tmp "/opt/app/x" with
				// separator "/" matches at index 8 and gives "/opt/app". Paths of four characters
				// or fewer are returned unchanged.
				for (p = tmp.length() - 1; p > 1; p--) {
					if (((new StringBuffer()).append("").append(tmp.charAt(p))
							.toString()).equals(fileSeparator)) {
						break;
					}
				}
				ext = (p > 1) ? tmp.substring(0, p) : tmp;
			}
		}
		return ext;
	}

	/**
	 * Converts the checked ClassNotFoundException to NoClassDefFoundError with the same message,
	 * which loadLicense recognizes.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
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
				pXor = 3;
				break;
			}
			case 1: {
				pXor = 19;
				break;
			}
			case 2: {
				pXor = 51;
				break;
			}
			case 3: {
				pXor = 99;
				break;
			}
			default: {
				pXor = 109;
				break;
			}
			}
			cArray[i] = (char) (cArray[i] ^ pXor);
		}

		return new String(cArray);
	}

}
