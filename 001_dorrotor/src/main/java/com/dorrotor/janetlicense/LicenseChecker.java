package com.dorrotor.janetlicense;

/**
 * Reads one installed licence for a product and licensee. A licence that cannot be decoded gives
 * a result that is not valid.
 */
public class LicenseChecker {
	public LicenseCheckResult check(String product, String licensee, String license) {
		LicenseCheckResult result = new LicenseCheckResult();
		result.licenseKey = license;
		try {
			LicenseInfo info = new LicenseManager().loadLicense(product, licensee, license);
			// Set only after loadLicense returns. Any RuntimeException leaves valid false and the
			// other fields at their defaults, with licenseKey still set.
			result.valid = true;
			result.daysLeft = info.daysRemaining;
			result.expiryMillis = info.expiryTime;
			result.unit = info.type;
		} catch (RuntimeException ex) {
			LicenseSupport.logError(ex);
		}
		return result;
	}
}
