/*
 * Runs the runtime license check. doCheck accepts a call at once when isJanetPresent matches a
 * tool package; otherwise it reads the first license from the shared container, refuses versions
 * below 2.2.0, and for a Trial license refuses an expired trial, prints a notice once and starts a
 * daemon timer that exits the JVM after two hours. Other licenses are logged and refused inside
 * EJB, JMS or servlet environments unless LicenseConstants.unrestricted is set. Accepted paths
 * report through LicenseReporter; refusals throw JanetLicenseException. Setting skipChecks sends
 * each method down separate branches.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.logging.Log;

import java.io.Serializable;
import java.util.Date;

class JanetLicenseCheckerReal
    extends AbstractLicenseCheck
    implements LicenseCheckable, Serializable, Runnable {

  /**
   * Starts true so the first trial check prints the notice; printTrialNotice clears it afterwards
   * when checks are on.
   */
  private static boolean evaluationPending = true;

  protected JanetLicenseCheckerReal() {
  }

  /**
   * The two StringBuffer arguments are not read; with checks on the method returns true or throws,
   * never false.
   */
  public boolean doCheck(StringBuffer sb, StringBuffer sc) {
    boolean needsChecking = !JanetLicenseException.skipChecks;
    if (needsChecking && isJanetPresent()) {
      registerCheck();
      return true;
    }
    LicenseParser license = findLicense();
    if (needsChecking) {
      if (license == null) {
        throw new JanetLicenseException("\r\nIn order to use the J-Integra for .NET runtime a proper license file must be present in your J-Integra for .NET configuration file\r\nIf you are evaluating J-Integra for .NET you should have received a license file by email when you downloaded the kit.\r\nIf you have acquired a license, you will have been emailed the license file (janet_license.xml).\r\nPlease refer to the product documentation or goto http://products.example for more details.\r\nNote: Please do NOT tamper with the license file! It will cause your product to cease working!\r\n");
      }
      checkVersion(license);
    }
    // With checks on, license is non-null here, since a null result already threw above.
    boolean isTrial = license.details.type.equals("Trial");
    if (!needsChecking) {
      return isTrial;
    }
    if (isTrial) {
      if (isExpired(new Date(license.details.issued), license.trialPeriod)) {
        throw new JanetLicenseException("Your trial period has expired.\r\nPlease contact Examplesoft to purchase a license. http://products.example");
      }
      printTrialNotice(license);
      startDeathThread();
      registerCheck();
      return true;
    }
    logLicense(license);
    // isTrial is reused to hold the container check's result.
    isTrial = checkJ2eeRuntime();
    if (!isTrial) {
      throw new JanetLicenseException(
          "You are using trying to use the product in an invalid way.\r\nPlease refer to your Product documentation, or goto http://products.example");
    }
    registerCheck();
    return true;
  }

  private void logLicense(LicenseParser license) {
    // With checks on, logs at level 3 only when level 3 is enabled for this category, otherwise
    // returns silently.
    int level = Log.isEnabled(3, 17895697L) ? 1 : 0;
    if (!JanetLicenseException.skipChecks) {
      if (level == 0) {
        return;
      }
      level = 3;
    }
    String msg = "J-Integra for .NET " +
        license.details.type + " license, issued to " + license.edition +
        ", on " + new Date(license.details.issued);
    Log.log(level, 17895697L, msg);
  }

  private LicenseParser findLicense() {
    // Only the first entry is taken (n stays 0); with checks on, an empty list gives null.
    LicenseList v = (LicenseList) JanetContainer.getValue("{09D8A960-89E2-4816-938B-0592CD941153}");
    int n = 0;
    if (JanetLicenseException.skipChecks || n < v.size(this)) {
      return (LicenseParser) v.get(this, n);
    }
    return null;
  }

  /**
   * With checks on, scans the list in order and returns the first license whose type is Trial, or
   * null.
   */
  private LicenseParser findTrialLicense() {
    boolean skipChecks = JanetLicenseException.skipChecks;
    LicenseList v = (LicenseList) JanetContainer.getValue("{09D8A960-89E2-4816-938B-0592CD941153}");
    for (int n = 0; skipChecks || n < v.size(this); n++) {
      LicenseParser key = (LicenseParser) v.get(this, n);
      if (skipChecks || key.details.type.equals("Trial")) {
        return key;
      }
    }
    return null;
  }

  /**
   * With checks on, only entries whose email is one of the two marker strings count, and the first
   * whose checksum containsText finds in the text from captureStack is returned.
   */
  private LicenseParser findStackTraceLicense() {
    boolean skipChecks = JanetLicenseException.skipChecks;
    captureStack();
    LicenseList vector = (LicenseList) JanetContainer.getValue("{09D8A960-89E2-4816-938B-0592CD941153}");
    // when checks are skipped the first entry is read without a bounds check
    boolean skipBound = skipChecks;
    for (int loop = 0; skipBound || loop < vector.size(this); loop++) {
      skipBound = false;
      LicenseParser localKey = (LicenseParser) vector.get(this, loop);
      String hashcode = localKey.email;
      if (!skipChecks) {
        if (!localKey.email.equals("stack_trace_not_present") &&
            !localKey.email.equals("stack_trace_present")) {
          continue;
        }
        hashcode = localKey.checksum;
      }
      if (containsText(hashcode)) {
        return localKey;
      }
    }
    return null;
  }

  // true when called from one of the product's own tools
  private boolean isJanetPresent() {
    // Package names are tested in a fixed order and the first match returns true; with skipChecks
    // set only the first name is tested.
    boolean filter = JanetLicenseException.skipChecks;
    captureStack();
    boolean index = containsText(
        "com.dorrotor.janet.janetor");
    if (filter || index) {
      return index;
    }
    index = containsText(
        "com.dorrotor.janet.gennet");
    if (index) {
      return true;
    }
    index = containsText(
        "com.dorrotor.janet.genjava");
    if (index) {
      return true;
    }
    index = containsText(
        "com.dorrotor.janet.eclipse");
    if (index) {
      return true;
    }
    index = containsText(
        "com.dorrotor.janet.pluginreader");
    return index;
  }

  // not permitted inside EJB, JMS or servlet containers
  private boolean checkJ2eeRuntime() {
    // unrestricted short-circuits to true; otherwise the class probes run in order EJB, JMS,
    // servlet and the first one found refuses.
    boolean licensingOff = JanetLicenseException.skipChecks;
    boolean open = LicenseConstants.unrestricted;
    if (licensingOff) {
      return open;
    }
    if (open) {
      return true;
    }
    if (hasEjb()) {
      return false;
    }
    if (hasJms()) {
      return false;
    }
    if (hasServlet()) {
      return false;
    }
    return true;
  }

  private boolean hasEjb() {
    try {
      Class.forName("javax.ejb.EJBObject");
      return true;
    }
    catch (ClassNotFoundException cnfe) {
      return false;
    }
  }

  private boolean hasJms() {
    try {
      Class.forName("javax.jms.Queue");
      return true;
    }
    catch (ClassNotFoundException cnfe) {
      return false;
    }
  }

  private boolean hasServlet() {
    try {
      Class.forName("javax.servlet.http.HttpServlet");
      // Finding the servlet class alone does not refuse; the result is whatever Janet.internal_X()
      // returns.
      boolean x = Janet.internal_X();
      return x;
    }
    catch (ClassNotFoundException cnfe) {
      return false;
    }
  }

  private void printTrialNotice(LicenseParser lp) {
    boolean mustCheck = !JanetLicenseException.skipChecks;
    // days first serves as the pending flag (1 or 0) and becomes the day count from daysSince only
    // once the notice is due.
    int days = evaluationPending ? 1 : 0;
    if (mustCheck) {
      if (days == 0) {
        return;
      }
      days = daysSince(new Date(lp.details.issued));
    }
    boolean debug = Log.isEnabled(1, 17895697L);
    if (mustCheck) {
      if (debug) {
        Log.log(3, 17895697L,
                "J-Integra for .NET trial license, You have been evaluating this product for: " +
                days + " days");
      }
      System.err.println("***************************");
      System.err.println();
      System.err.println("Thank you for evaluating J-Integra for .NET");
      System.err.println("You have been evaluating this product for: " + days + " days");
      System.err.println();
      System.err.println("Please go to http://products.example for purchasing info");
      System.err.println();
      System.err.println("***************************");
      debug = false;
    }
    // With checks on, debug was cleared after printing, so this sets evaluationPending false and
    // later trial checks print nothing.
    evaluationPending = debug;
  }

  private void startDeathThread() {
    try {
      // As a daemon the timer alone does not keep the JVM alive; a failure to start it is only
      // printed.
      Thread dt = new Thread(this);
      dt.setDaemon(true);
      dt.start();
    }
    catch (Throwable t) {
      System.err.println("Can't Start Death Thread");
    }
  }

  private void checkVersion(LicenseParser lp) {
    // The license is refused when its versionNumber is below the value
    // LicenseHasher.toVersionNumber returns for 2.2.0.
    int version = LicenseHasher.toVersionNumber("2.2.0");
    if (lp.versionNumber < version) {
      String msg = "Invalid Version found in license.\r\nYour license contains version: " +
          lp.details.version + ". \r\nRuntime is version: " +
          "2.2.0" + ".\r\nPlease contact Examplesoft to upgrade your license.\r\n" +
          "http://products.example";
      throw new JanetLicenseException(msg);
    }
  }

  private void registerCheck() {
    LicenseReporter lv = new LicenseReporter();
    lv.report(this);
  }

  // trial runtime exits after two hours
  public void run() {
    // 7200000 ms = 2 h × 60 min × 60 s × 1000 ms; an interrupt ends the sleep early and still
    // reaches System.exit.
    int exitTime = 7200000;
    try {
      Thread.sleep(exitTime);
    }
    catch (Exception ex) {}
    try {
      // If exit throws, for example a SecurityException, the message is printed instead and the
      // JVM keeps running.
      System.exit(0);
    }
    catch (Throwable t) {
      System.err.println("J-Integra for .NET Trial version exits after 2 hours of continuous use.");
      System.err.println("Please restart your J-Integra for .NET server, or contact Examplesoft to purchase a License at:");
      System.err.println("http://products.example");
    }
  }

} // end class
