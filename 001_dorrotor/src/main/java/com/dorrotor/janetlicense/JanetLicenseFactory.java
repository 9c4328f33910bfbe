/*
 * Returns a LicenseValidator for a class, caching the loaded holder under the class name in a
 * shared Hashtable so later calls skip loading. With checks on, classes outside the
 * com.dorrotor.janet prefix get null, and all others load the license named Janet through
 * LicenseFactory; with skipChecks set the class name itself is the license name. Failures are
 * recorded through LicenseHasher and rethrown as JanetLicenseException, keeping the message when
 * the cause already was one.
 */
package com.dorrotor.janetlicense;

import java.util.Hashtable;

public class JanetLicenseFactory {
  protected static Hashtable cache = new Hashtable();
  protected final static String packagePrefix = "com.dorrotor.janet";

  public static LicenseValidator getLicense(Class cls) {
    try {
      return lookupLicense(cls);
    }
    catch (Throwable t) {
      // A load failure arrives already wrapped by lookupLicense, so it is recorded a second time
      // and its message carried over.
      LicenseHasher.record(t);
      if ((t instanceof JanetLicenseException)) {
        throw new JanetLicenseException(t.getMessage());
      }
      throw new JanetLicenseException("\r\nIn order to use the J-Integra for .NET runtime a proper license file must be present in your J-Integra for .NET configuration file\r\nIf you are evaluating J-Integra for .NET you should have received a license file by email when you downloaded the kit.\r\nIf you have acquired a license, you will have been emailed the license file (janet_license.xml).\r\nPlease refer to the product documentation or goto http://products.example for more details.\r\nNote: Please do NOT tamper with the license file! It will cause your product to cease working!\r\n");
    }
  }

  private static LicenseValidator lookupLicense(Class cls) {
    // Holding the cache lock across lookup, load and put means concurrent callers for one class
    // load it once; failed loads are not cached and retry next call.
    synchronized (cache) {
      String prefix = cls.getName();
      LicenseHolder holder = (LicenseHolder) cache.get(prefix);
      if (null == holder) {
        try {
          String licenseName = prefix;
          if (!JanetLicenseException.skipChecks) {
            if (!licenseName.startsWith("com.dorrotor.janet")) {
               return null;
            }
            licenseName = "Janet";
          }
          License l = LicenseFactory.createLicense(licenseName);
          l.load();
          cache.put(prefix, holder = l.toHolder());
          return holder;
        } catch (Throwable t) {
          LicenseHasher.record(t);
          if ((t instanceof JanetLicenseException)) {
             throw new JanetLicenseException(t.getMessage());
          }
          throw new JanetLicenseException("\r\nIn order to use the J-Integra for .NET runtime a proper license file must be present in your J-Integra for .NET configuration file\r\nIf you are evaluating J-Integra for .NET you should have received a license file by email when you downloaded the kit.\r\nIf you have acquired a license, you will have been emailed the license file (janet_license.xml).\r\nPlease refer to the product documentation or goto http://products.example for more details.\r\nNote: Please do NOT tamper with the license file! It will cause your product to cease working!\r\n");
        }
      }
      return holder;
    }
  }
}
