package com.dorrotor.janetlicense;

public class LicenseCheckResult {
	/**
	 * Package-private, so only this package sets it. It stays false until a check passes.
	 */
	boolean valid;
	public int daysLeft;
	public String unit = "";
	public String licenseKey = "";
	public long expiryMillis;

	public boolean isValid() {
		return valid;
	}
}
