/*
 * Holds the settings for one generated web archive: named string values plus a nested map of EJB
 * references, all kept in the inherited children map. The string getters fall back to an empty
 * string. The map getter falls back to a shared static empty map. The per-reference setter instead
 * creates and stores a real map on first use, so its writes never land in that shared default.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WarConfig extends SettingsNode {
  /**
   * Shared by every instance and handed out by getWarEjbRefConfigMap whenever no map is stored, so
   * anything put into it would show up in every unset config.
   */
  public static final WarEjbRefConfigMap DEFAULT_EJBREF_CONFIG_MAP = new WarEjbRefConfigMap();
  public static final WarEjbRefConfig DEFAULT_EJBREF_CONFIG = new WarEjbRefConfig();

  public WarConfig() {
    super("WarSettings");
  }

  public String getDisplayName() { return getValue("DisplayName", ""); }
  public void setDisplayName(String s) { children.put("DisplayName", s); }

  public String getJanetArchiveFileName() { return getValue("JanetArchiveFileName", ""); }
  public void setJanetArchiveFileName(String s) { children.put("JanetArchiveFileName", s); }

  public String getUserArchiveFileName() { return getValue("UserArchiveFileName", ""); }
  public void setUserArchiveFileName(String s) { children.put("UserArchiveFileName", s); }

  public String getWarFileName() { return getValue("WarFileName", ""); }
  public void setWarFileName(String s) { children.put("WarFileName", s); }

  public String getDescriptorVersion() { return getValue("DescriptorVersion", ""); }
  public void setDescriptorVersion(String s) { children.put("DescriptorVersion", s); }

  public WarEjbRefConfigMap getWarEjbRefConfigMap() {
    return (WarEjbRefConfigMap) getChildOr("WarEjbRefMap", DEFAULT_EJBREF_CONFIG_MAP);
  }

  public void setWarEjbRefConfigMap(WarEjbRefConfigMap map) {
    children.put("WarEjbRefMap", map);
  }


  /**
   * Child setter that lazily creates and stores the EJB reference map if necessary.
   * @param childName String
   * @param e WarEjbRefConfig
   */
  public void setWarEjbRefConfig(String childName, WarEjbRefConfig e) {
    // Asking with a null fallback lets the check below see that no map is stored. The first write
    // then creates a private map rather than adding to DEFAULT_EJBREF_CONFIG_MAP.
    WarEjbRefConfigMap m = (WarEjbRefConfigMap) getChildOr("WarEjbRefMap", null);

    if(m == null) {
      m = new WarEjbRefConfigMap();
      setWarEjbRefConfigMap(m);
    }
    m.putWarEjbRefConfig(childName, e);
  }

  /**
   * Child getter that falls back to the default EJB reference map when none is set.
   * @param childName String
   * @return WarEjbRefConfig
   */
  public WarEjbRefConfig getWarEjbRefConfig(String childName) {
    WarEjbRefConfigMap m = getWarEjbRefConfigMap();

    if(m == null) {
      m = DEFAULT_EJBREF_CONFIG_MAP;
    }
    return(m.getWarEjbRefConfig(childName));
  }
}
