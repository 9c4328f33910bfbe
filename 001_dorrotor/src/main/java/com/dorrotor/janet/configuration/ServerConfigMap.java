/*
 * Groups ServerConfig entries under a ServerMap element with ServerSettings children, matching
 * ServerConfig's element name, and looks them up by key with a cast to ServerConfig.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class ServerConfigMap extends SettingsGroup {
  public ServerConfigMap() {
    super("ServerMap", "ServerSettings");
  }

  public ServerConfig getServerConfig(String key) {
    return (ServerConfig) super.getChild(key);
  }

  public void putServerConfig(String key, ServerConfig config) {
    super.setChild(key, config);
  }


  public String[] getKeys() {
    return getChildNames();
  }
}
