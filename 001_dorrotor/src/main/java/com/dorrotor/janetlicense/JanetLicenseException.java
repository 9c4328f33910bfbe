package com.dorrotor.janetlicense;

/**
 * Thrown when the runtime fails the license check.
 */
public class JanetLicenseException extends RuntimeException {
  /**
   * A shared static flag that changes how every license check in this package behaves.
   */
  public static boolean skipChecks;
  public static boolean flowFlag;

  public JanetLicenseException() {
    super();
  }

  public JanetLicenseException(String msg) {
    super(msg);
  }
}
