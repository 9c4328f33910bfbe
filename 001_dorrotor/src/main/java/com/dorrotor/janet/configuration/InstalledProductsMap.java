/*
 * Wraps a named settings group for the installed_products section, whose child element name,
 * product, matches the element that InstalledProductsConfig builds. Each method delegates to the
 * inherited child operations, keyed by product name.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNamedGroup;

/**
 * Config object corresponding to &lt;installed_products&gt; section of
 * the license file
 */
public class InstalledProductsMap extends SettingsNamedGroup {
  public InstalledProductsMap() {
    super("installed_products","product","name");
  }
  
  public InstalledProductsConfig getInstalledProducts(String installedProductsName) {
    // The cast throws ClassCastException if the stored child is not an InstalledProductsConfig.
    return (InstalledProductsConfig) super.getChild(installedProductsName);
  }
  
  public void putInstalledProducts(String installedProductsName,InstalledProductsConfig installedProductConfig) {
    super.setChild(installedProductsName,installedProductConfig);
  }
  
  public String[] getProductNames() {
    return getChildNames();
  }

  public void removeInstalledProducts(String installedProductsName) {
    removeChild(installedProductsName);
  }
}
