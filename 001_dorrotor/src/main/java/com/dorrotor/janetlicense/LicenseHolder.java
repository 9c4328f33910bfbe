package com.dorrotor.janetlicense;

/** A licence that has been loaded and checked. */
class LicenseHolder implements LicenseValidator {
}
