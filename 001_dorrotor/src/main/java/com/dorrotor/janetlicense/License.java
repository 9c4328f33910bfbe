package com.dorrotor.janetlicense;

/** The named licence: load() reads the installed licences and runs the check on them. */
class License {
	private final String name;

	License(String name) {
		this.name = name;
	}

	void load() {
		LicenseHandler handler = new LicenseFactory();
		handler.run();
		// The licence name goes in the first buffer and the second starts empty.
		handler.getInvoker().invoke2(true, new StringBuffer(name), new StringBuffer());
	}

	LicenseHolder toHolder() {
		return new LicenseHolder();
	}
}
