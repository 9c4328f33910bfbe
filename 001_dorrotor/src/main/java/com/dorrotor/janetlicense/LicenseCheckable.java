package com.dorrotor.janetlicense;

/**
 * A simple marker interface for licenseChecker classes.
 */
public interface LicenseCheckable {

}
