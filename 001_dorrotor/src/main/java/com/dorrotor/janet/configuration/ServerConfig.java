/*
 * Keeps one server's settings in a ServerSettings node, where every value, numeric or boolean, is
 * stored as a string and converted back on each read. Getters fall back to the public DEFAULT_
 * constants, which are built from the int constants, so a fresh node reports activation mode 0, a
 * lease of 10 with unit 1 and renew-on-call of 10 with unit 1. Nested PropertySettings are held as
 * a PropertiesConfig child, and the two encryption strings are combined into an EncryptInfo on
 * demand.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.janet.channels.EncryptInfo;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class ServerConfig extends SettingsNode {
  /**
   * Values for setActivationMode; nothing here checks that a stored int is one of these three.
   */
  final static public int CLIENT_ACTIVATION = 0x00;
  final static public int WEB_SERVICE_ACTIVATION = 0x01;
  final static public int SERVER_SINGLETON_ACTIVATION = 0x02;

  /**
   * Unit codes stored beside the matching count: for example LeaseTime 10 with LeaseUnit 1 pairs
   * the count 10 with TIME_IN_MINUTES.
   */
  public final static int TIME_IN_SECONDS = 0;
  public final static int TIME_IN_MINUTES = 1;
  public final static int TIME_IN_HOURS = 2;
  public final static int TIME_IN_DAYS = 3;

  public final static String DEFAULT_ACTIVATION_MODE = Integer
      .toString(CLIENT_ACTIVATION);
  public final static String DEFAULT_URI = "";
  public final static String DEFAULT_ASSEMBLY_NAME = "";
  public final static String DEFAULT_PASS_BY_REF = String.valueOf(true);
  public final static String DEFAULT_LEASE_TIME = Integer.toString(10);
  public final static String DEFAULT_LEASE_UNIT = Integer
      .toString(TIME_IN_MINUTES);
  public final static String DEFAULT_RENEW_ON_CALL_TIME = Integer.toString(10);
  public final static String DEFAULT_RENEW_ON_CALL_UNIT = Integer
      .toString(TIME_IN_MINUTES);
  public final static String DEFAULT_INITIAL_CONTEXT_FACTORY = "";
  public final static String DEFAULT_PROVIDER_URL = "";
  /**
   * Passed as the fallback in getPropertiesConfig, so whenever that fallback is returned, the same
   * object is reached from every ServerConfig without its own PropertySettings, and properties set
   * on it show through all of them; setPropertiesConfig gives a node its own child.
   */
  public final static PropertiesConfig DEFAULT_PROPERTIES_CONFIG = new PropertiesConfig();
  public final static String DEFAULT_ENCRYPT_PROTOCOL = "none";
  public final static String DEFAULT_ENCRYPT_ALGORITHM = "";

  public ServerConfig() {
    super("ServerSettings");
  }

  public int getActivationMode() {
    // Stored text that is not a decimal integer makes parseInt throw NumberFormatException; the
    // same holds for the other int getters.
    return Integer.parseInt(getValue("ActivationMode",
                                     DEFAULT_ACTIVATION_MODE));
  }

  public void setActivationMode(int activationMode) {
    children.put("ActivationMode", Integer.toString(activationMode));
  }

  public String getURI() {
    return getValue("URI", DEFAULT_URI);
  }

  public void setURI(String uri) {
    children.put("URI", uri);
  }

  public String getAssemblyName() {
    return getValue("AssemblyName", DEFAULT_ASSEMBLY_NAME);
  }

  public void setAssemblyName(String assemblyName) {
    children.put("AssemblyName", assemblyName);
  }

  public boolean getPassByReference() {
    // Boolean.valueOf yields true only for the text true in any letter case, so a stored yes or 1
    // reads as false.
    return Boolean.valueOf(getValue("PassByReference", DEFAULT_PASS_BY_REF)).
        booleanValue();
  }

  public void setPassByReference(boolean b) {
    children.put("PassByReference", String.valueOf(b));
  }

  public int getLeaseTime() {
    return Integer.parseInt(getValue("LeaseTime", DEFAULT_LEASE_TIME));
  }

  public void setLeaseTime(int leaseTime) {
    children.put("LeaseTime", Integer.toString(leaseTime));
  }

  public int getLeaseUnit() {
    return Integer.parseInt(getValue("LeaseUnit", DEFAULT_LEASE_UNIT));
  }

  public void setLeaseUnit(int leaseUnit) {
    children.put("LeaseUnit", Integer.toString(leaseUnit));
  }

  public int getRenewOnCallTime() {
    return Integer.parseInt(getValue("RenewOnCallTime",
                                     DEFAULT_RENEW_ON_CALL_TIME));
  }

  public void setRenewOnCallTime(int leaseTime) {
    children.put("RenewOnCallTime", Integer.toString(leaseTime));
  }

  public int getRenewOnCallUnit() {
    return Integer.parseInt(getValue("RenewOnCallUnit",
                                     DEFAULT_RENEW_ON_CALL_UNIT));
  }

  public void setRenewOnCallUnit(int leaseUnit) {
    children.put("RenewOnCallUnit", Integer.toString(leaseUnit));
  }

  public String getInitialContextFactory() {
    return getValue("InitialContextFactory", DEFAULT_INITIAL_CONTEXT_FACTORY);
  }

  public void setInitialContextFactory(String initialContextFactory) {
    children.put("InitialContextFactory", initialContextFactory);
  }

  public String getProviderURL() {
    return getValue("ProviderURL", DEFAULT_PROVIDER_URL);
  }

  public void setProviderURL(String providerURL) {
    children.put("ProviderURL", providerURL);
  }

  public void setPropertiesConfig(PropertiesConfig c) {
    children.put("PropertySettings", c);
  }

  public PropertiesConfig getPropertiesConfig() {
    PropertiesConfig c = (PropertiesConfig) getChildOr("PropertySettings",
        DEFAULT_PROPERTIES_CONFIG);
    return c;
  }

  public String getEncryptProtocol() {
    return getValue("EncryptProtocol", DEFAULT_ENCRYPT_PROTOCOL);
  }

  public void setEncryptProtocol(String protocol) {
    children.put("EncryptProtocol", protocol);
  }

  public String getEncryptAlgorithm() {
    return getValue("EncryptAlgorithm", DEFAULT_ENCRYPT_ALGORITHM);
  }

  public void setEncryptAlgorithm(String algorithm) {
    children.put("EncryptAlgorithm", algorithm);
  }

  public EncryptInfo getEncryptInfo() {
    String protocol = getEncryptProtocol();
    String algorithm = getEncryptAlgorithm();
    // A new EncryptInfo is built on each call from the current values, so later setter calls do
    // not change objects already returned.
    return new EncryptInfo(protocol, algorithm);
  }

}
