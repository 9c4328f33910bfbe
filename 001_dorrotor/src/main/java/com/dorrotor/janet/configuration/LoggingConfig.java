/*
 * Stores logging settings in a LoggingSettings node: the file as a string, the level as an int and
 * the filter as a long, each kept as text and parsed again on every read.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * Config object corresponding to &lt;LoggingSettings&gt; section of the configuration file
 */
public class LoggingConfig extends SettingsNode{

  private static final String DEFAULT_LOG_FILTER="0";
  private static final String DEFAULT_LOG_LEVEL = Integer.toString(0);
  private static final String DEFAULT_LOG_FILE = "";

  public LoggingConfig() {
    super("LoggingSettings");
  }

  public void setLogFile(String logFile) {
    children.put("LogFile",logFile);
  }

  public String getLogFile() {
    return getValue("LogFile",DEFAULT_LOG_FILE);
  }

  public void setLogLevel(int level) {
    children.put("LogLevel",Integer.toString(level));
  }

  public int getLogLevel() {
    return Integer.parseInt(getValue("LogLevel",DEFAULT_LOG_LEVEL));
  }

  public void setLogFilter(long tag) {
    children.put("LogFilter",Long.toString(tag));
  }

  public long getLogFilter() {
    // Parsed as a long, so a filter such as 4294967296 round-trips; stored text that is not a
    // number throws NumberFormatException.
    return Long.parseLong(getValue("LogFilter",DEFAULT_LOG_FILTER));
  }

}
