/*
 * Models the janet element of the license data. Provider and parser are plain strings that default
 * to empty. Installed products live in an InstalledProductsMap child stored under
 * installed_products. That map is created only on the first setInstalledProducts call, so readers
 * must treat a null map as no products recorded.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * Config object corresponding to &lt;janet&gt; section of the license file
 */
public class JanetLicenseConfig extends SettingsNode {
  private static final String DEFAULT_PROVIDER = "";
  private static final String DEFAULT_PARSER = "";
  private static final InstalledProductsConfig DEFAULT_INSTALLED_PRODUCTS_CONFIG = new InstalledProductsConfig();
  private static final InstalledProductsMap DEFAULT_INSTALLED_PRODUCTS_MAP = new InstalledProductsMap();
  
  /**
   * A single instance created when the class loads, so a change made through this reference is
   * seen by every other holder of it.
   */
  public static final JanetLicenseConfig DEFAULT_JANET_LICENSE_CONFIG = new JanetLicenseConfig(); 
  
  public JanetLicenseConfig() {
    super("janet");
  }
  
  public void setProvider(String provider) {
    children.put("provider",provider);
  }
  
  public String getProvider() {
    return getValue("provider",DEFAULT_PROVIDER);
  }
  
  public void setParser(String parser) {
    children.put("parser",parser);
  }
  
  public String getParser() {
    return getValue("parser",DEFAULT_PARSER);
  }
  
  public InstalledProductsMap getInstalledProductsMap() {
    InstalledProductsMap map =
      (InstalledProductsMap) getChildOr("installed_products",(InstalledProductsMap)null);
    return map;
  }
  
  public void setInstalledProductsMap(InstalledProductsMap map) {
    children.put("installed_products",map);
  }
  
  public void setInstalledProducts(String productName,InstalledProductsConfig config) {
    InstalledProductsMap map = getInstalledProductsMap();
    if(map == null) {
      map = new InstalledProductsMap();
      setInstalledProductsMap(map);
    }
    map.putInstalledProducts(productName,config);
  }
  
  public InstalledProductsConfig getInstalledProducts(String productName) {
    InstalledProductsMap map = getInstalledProductsMap();
    if(map==null)
      return null;
    return map.getInstalledProducts(productName);
  }

}
