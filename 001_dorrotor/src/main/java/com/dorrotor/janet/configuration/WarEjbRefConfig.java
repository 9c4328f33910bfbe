/*
 * Holds one EJB reference's name, type, home and remote values as string settings; each getter
 * reads the key its setter writes and falls back to an empty string.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WarEjbRefConfig extends SettingsNode {
  public WarEjbRefConfig() {
    super("WarEjbRefSettings");
  }

  public String getName() { return getValue("Name", ""); }
  public void setName(String s) { children.put("Name", s); }

  public String getType() { return getValue("Type", ""); }
  public void setType(String s) { children.put("Type", s); }

  public String getHome() { return getValue("Home", ""); }
  public void setHome(String s) { children.put("Home", s); }

  public String getRemote() { return getValue("Remote", ""); }
  public void setRemote(String s) { children.put("Remote", s); }
}
