/*
 * Groups EJB reference settings by name, narrowing the group's generic child getter and setter to
 * the reference settings type.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class WarEjbRefConfigMap extends SettingsGroup {
  public WarEjbRefConfigMap() {
    super("WarEjbRefMap", "WarEjbRefSettings");
  }

  public WarEjbRefConfig getWarEjbRefConfig(String s) {
    return (WarEjbRefConfig) super.getChild(s);
  }

  public void putWarEjbRefConfig(String name, WarEjbRefConfig s) {
    super.setChild(name, s);
  }

}
