package com.dorrotor.janetlicense;

/** One licence as the runtime check reads it from the shared licence list. */
class LicenseParser {
	/**
	 * Strings start empty, not null, and numbers start at zero.
	 */
	static class Details {
		String type = "";
		long issued;
		String version = "";
	}

	Details details = new Details();
	int trialPeriod;
	String edition = "";
	String email = "";
	String checksum = "";
	int versionNumber;
}
