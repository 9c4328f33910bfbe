package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Config object corresponding to &lt;PropertySettings&gt; section of the configuration
 * file
 */
public class PropertiesConfig extends SettingsNode {
  /**
   * Null default, so getProperty returns null for an unknown key.
   */
  private static final String DEFAULT_PROPERTY_VALUE = null;
  
  public PropertiesConfig() {
    super("PropertySettings");
  }
  
  public void setProperty(String key,String value) {
    children.put(key,value);
  }
  
  public String getProperty(String key) {
    return getValue(key,DEFAULT_PROPERTY_VALUE);
  }
  
  /**
   * Enumerates every child key, including any non-string children the node holds.
   */
  public Enumeration getKeysEnum() {
    return children.keys();
  }
  
  /**
   * Return an Hashtable of the properties
   * @return an Hashtable of the properties
   */
  public Hashtable getHashtable() {
    // Returns the live table, not a copy, so changes through it alter this config.
    return children;
  }
}
