package com.dorrotor.janetlicense;

/**
 * Marker interface with no members. LicenseHolder implements it.
 */
public interface LicenseValidator {
}
