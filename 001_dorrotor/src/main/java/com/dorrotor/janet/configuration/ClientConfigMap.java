/*
 * Typed view over a settings group of ClientConfig entries keyed by service name; getClientConfig
 * casts whatever child the group holds under that name.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class ClientConfigMap extends SettingsGroup {

   public ClientConfigMap() {
	super("ClientMap", "ClientSettings");
    }

    public ClientConfig getClientConfig(String serviceName) {
    	return (ClientConfig)super.getChild(serviceName);
    }

    public void putClientConfig(String serviceName, ClientConfig config) {
	super.setChild(serviceName, config);
    }
}
