package com.dorrotor.janet.configuration;

import java.util.Date;

/**
 * License information
 */
public class LicenseInfo {
  public String productName;
  public String licensee;
  public String licenseType;
  public Date dateOfIssue;
  /**
   * the version at time of issue
   */
  public String versionAtIssue = "";
  /**
   * Indicates if this license is a trial
   */
  public boolean isTrial;
  /**
   * length of trial period
   */
  public int trialPeriod;
  /**
   * recorded number of days used so far.
   */
  public int trialDaysUsed;
}
