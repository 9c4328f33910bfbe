package com.dorrotor.janetlicense;

public class LicenseConstants {
	/** Lets a full licence run inside EJB, JMS or servlet containers; off unless set. */
	public static boolean unrestricted;

	/**
	 * Decodes an installed licence; one that cannot be decoded gives IllegalArgumentException.
	 */
	public LicenseDetails decodeLicense(String product, String licensee, String license) {
		LicenseInfo info;
		try {
			info = new LicenseManager().loadLicense(product, licensee, license);
		} catch (RuntimeException ex) {
			// The cause is kept, so the reason the load failed stays in the stack trace.
			throw new IllegalArgumentException("License of " + product + " is not valid", ex);
		}
		LicenseDetails details = new LicenseDetails();
		details.type = info.type;
		// Only type and versionAtIssue are filled. Issue date and trial counts stay zero.
		details.versionAtIssue = String.valueOf(info.sequence);
		return details;
	}
}
