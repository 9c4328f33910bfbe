package com.dorrotor.janetlicense;

interface LicenseStringSource {
	/**
	 * Text for a reference code, with a fallback text and code.
	 */
	String codeText(String refCode, Object lic);

	String defaultText();

	int defaultCode();
}
