package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

/**
 *
 * config object corresponding to &lt;JNDILookupMap&gt; section of
 * the configuration file
 */
public class JNDILookupConfigMap extends SettingsGroup {

  /**
   * Constructor
   */
  public JNDILookupConfigMap() {
    // The second name must equal the element name JNDILookupConfig passes to its superclass.
    super("JNDILookupMap","JNDILookupSettings");
  }

  /**
   * Retrieve the JNDI config corresponding to the specified key
   * @param key
   * @return JNDI config corresponding to "key"
   */
  public JNDILookupConfig getJNDILookupConfig(String key) {
    // Only the cast is added; a non-JNDILookupConfig child under this key throws
    // ClassCastException.
    return (JNDILookupConfig) super.getChild(key);
  }

  /**
   * add the specified JNDI lookup config object to the map
   * @param key
   * @param config
   */
  public void putJNDILookupConfig(String key,JNDILookupConfig config) {
    super.setChild(key,config);
  }

}
