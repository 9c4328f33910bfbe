package com.dorrotor.janetlicense;

/** Registers a passed check in the shared container, under this class's name. */
class LicenseReporter {
	void report(Object checker) {
		// Every report uses the same key: this class's name, not the checker's.
		JanetContainer.put(getClass().getName(), checker);
	}
}
