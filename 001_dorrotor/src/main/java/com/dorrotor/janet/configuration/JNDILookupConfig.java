package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * config object corresponding to an individual &lt;JNDILookupSettings&gt; section
 * of the configuration file
 */
public class JNDILookupConfig extends SettingsNode {
  /**
   * Default value for class name
   */
  private static final String DEFAULT_CLASS_NAME = "";
  /**
   * Default JNDI name
   */
  private static final String DEFAULT_JNDI_NAME = "";

  /**
   * Constructor
   */
  public JNDILookupConfig() {
    // The element name passed to the superclass must match the one JNDILookupConfigMap expects as
    // its child name, or entries will not round-trip.
    super("JNDILookupSettings");
  }

  /**
   * get class name for casting object found by this JNDI lookup
   * @return class name for casting object found by this JNDI lookup
   */
  public String getClassName() {
    // An absent ClassName yields the empty string, never null.
    return getValue("ClassName", DEFAULT_CLASS_NAME);
  }

  /**
   * Set class name for casting object found by this JNDI lookup
   * @param className
   */
  public void setClassName(String className) {
    children.put("ClassName",className);
  }

  /**
   * JNDI name that identifies the object this config object represents
   * @return JNDI name that identifies the object this config object represents
   */
  public String getJNDIName() {
    // An absent JNDIName yields the empty string, never null.
    return getValue("JNDIName", DEFAULT_JNDI_NAME);
  }

  /**
   * Set JNDI name that identifies the object this config object represents
   * @param JNDIName the JNDI identifier for the object represented
   * by this object
   */
  public void setJNDIName(String JNDIName) {
    children.put("JNDIName",JNDIName);
  }

}
