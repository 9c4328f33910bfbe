/*
 * Holds one product entry as a settings node whose element is named product, with three string
 * values under the keys license, data1 and data2. Each setter writes into the inherited children
 * table, and each getter reads back through getValue with an empty string as the fallback.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * config object corresponding to a &lt;product&gt; entry of the
 * &lt;installed_products&gt; section of the license file
 */
public class InstalledProductsConfig extends SettingsNode {
  private  static final String DEFAULT_LICENSE = "";
  private static final String DEFAULT_DATA1 = "";
  private static final String DEFAULT_DATA2 = "";
  
  public InstalledProductsConfig() {
    super("product");
  }
  
  public void setLicense(String licenseStatus) {
    children.put("license",licenseStatus);
  }
  
  public String getLicense() {
    return getValue("license", DEFAULT_LICENSE);
  }

  public void setData1(String data1) {
    children.put("data1", data1);
  }
  
  public String getData1() {
    return getValue("data1", DEFAULT_DATA1);
  }

  public void setData2(String data2) {
    children.put("data2", data2);
  }
  
  public String getData2() {
    return getValue("data2", DEFAULT_DATA2);
  }

}
