/*
 * Holds embedded web server settings as strings in the inherited children map: port, server name,
 * servlet path, idle timeout and thread pool bounds. Numeric setters store Integer.toString
 * values, and getters parse them back with Integer.parseInt. When a value is unset, the getters
 * fall back to the string defaults declared here.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WebServerConfig extends SettingsNode {

  public static final String DEFAULT_WEBSERVER_PORT = Integer.toString(8080);
  /**
   * 10*60*1000 = 600000 milliseconds, i.e. ten minutes. Defaults are kept as strings because
   * getValue takes a string fallback, which is then parsed just like a stored value.
   */
  public static final String DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS = Integer.toString(10*60*1000);
  public static final String DEFAULT_WEBSERVER_MAX_SERVER_THREADS = Integer.toString(100);
  public static final String DEFAULT_WEBSERVER_MIN_SERVER_THREADS = Integer.toString(10);
  public static final String DEFAULT_WEBSERVER_SERVER_NAME = "JaNET";
  public static final String DEFAULT_WEBSERVER_SERVLET_MAPPING = "JanetServlet";


  public WebServerConfig() {
    super("WebServerConfig");
  }

  public int getWebserverPort() {
    // A stored value that is not a decimal int, an empty string included, makes parseInt throw
    // NumberFormatException. The same holds for the idle time and thread getters.
    return Integer.parseInt(getValue("WebserverPort", DEFAULT_WEBSERVER_PORT));
  }

  public void setWebserverPort(int p) {
    children.put("WebserverPort", Integer.toString(p));
  }

  public void setServerName(String str) {
    children.put("ServerName",str);
  }

  public String getServerName() {
    return(getValue("ServerName",DEFAULT_WEBSERVER_SERVER_NAME));
  }

  public void setServletPath(String str) {
    children.put("ServletPath",str);
  }

  public String getServletPath() {
    return(getValue("ServletPath",DEFAULT_WEBSERVER_SERVLET_MAPPING));
  }

  public int getMaxIdleTime() {
    return Integer.parseInt(getValue("MaxIdleTime", DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS));
  }

  public void setMaxIdleTime(int p) {
    children.put("MaxIdleTime", Integer.toString(p));
  }

  public int getMaxThreads() {
    return Integer.parseInt(getValue("MaxThreads", DEFAULT_WEBSERVER_MAX_SERVER_THREADS));
  }

  public void setMaxThreads(int p) {
    children.put("MaxThreads", Integer.toString(p));
  }

  public int getMinThreads() {
    return Integer.parseInt(getValue("MinThreads", DEFAULT_WEBSERVER_MIN_SERVER_THREADS));
  }

  public void setMinThreads(int p) {
    children.put("MinThreads", Integer.toString(p));
  }

}
