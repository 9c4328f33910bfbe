package com.dorrotor.janetlicense;

import java.util.StringTokenizer;

class LicenseHasher {
	static void record(Throwable t) {
		LicenseSupport.logError(t);
	}

	/** "2.2.0" gives 20200: two decimal digits for each part after the first. */
	static int toVersionNumber(String version) {
		int number = 0;
		StringTokenizer st = new StringTokenizer(version, ".");
		for (int i = 0; i < 3; i++) {
			// Missing parts count as 0, so "2" gives 20000. Parts after the third are ignored, and
			// a non-number throws NumberFormatException.
			number = number * 100 + (st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0);
		}
		return number;
	}
}
