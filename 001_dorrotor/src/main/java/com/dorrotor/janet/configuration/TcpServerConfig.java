/*
 * Keeps TCP server tuning values in a TcpServerSettings node, storing each int as its decimal
 * string and parsing it back with Integer.parseInt on every read. When a key is absent, the getter
 * parses the matching public DEFAULT_ string instead. A fresh node therefore reports a backlog of
 * 0, a pool of 10 to 10 threads, at least 1 available thread, an idle interval of 0, and a request
 * queue starting at 100 with a maximum of 0. Setters store whatever they receive, so nothing here
 * keeps the minimum pool size at or below the maximum.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class TcpServerConfig extends SettingsNode {
  /**
   * Kept as strings because getValue takes and returns text; each is parsed by the getter for the
   * same setting.
   */
  public static final String DEFAULT_TCP_BACKLOG = Integer.toString(0);
  public static final String DEFAULT_MIN_THREAD_POOL_SIZE = Integer.toString(10);
  public static final String DEFAULT_MAX_THREAD_POOL_SIZE = Integer.toString(10);
  public static final String DEFAULT_MIN_TP_THREADS_AVAILABLE = Integer.toString(1);
  public static final String DEFAULT_TP_IDLE_INTERVAL_SECONDS = Integer.toString(0);
  public static final String DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE = Integer.toString(100);
  public static final String DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE = Integer.toString(0);
  
  public TcpServerConfig() {
    super("TcpServerSettings");
  }
  
  public int getTcpBacklog() {
    return Integer.parseInt(getValue("TcpBacklog",DEFAULT_TCP_BACKLOG));
  }
  
  public void setTcpBacklog(int tcpBacklog) {
    children.put("TcpBacklog",Integer.toString(tcpBacklog));
  }
  
  public int getMinThreadPoolSize() {
    // For example, setMinThreadPoolSize(4) stores 4 as text and this returns 4. With no entry it
    // parses the default and returns 10, and stored text such as four throws
    // NumberFormatException.
    return Integer.parseInt(getValue("MinThreadPoolSize",
                                     DEFAULT_MIN_THREAD_POOL_SIZE));
  }
  
  public void setMinThreadPoolSize(int minThreadPoolSize) {
    children.put("MinThreadPoolSize", Integer.toString(minThreadPoolSize));
  }
  
  public int getMaxThreadPoolSize() {
    return Integer.parseInt(getValue("MaxThreadPoolSize",
                                     DEFAULT_MAX_THREAD_POOL_SIZE));
  }
  
  public void setMaxThreadPoolSize(int maxThreadPoolSize) {
    children.put("MaxThreadPoolSize", Integer.toString(maxThreadPoolSize));
  }

  public int getMinTPThreadsAvailable() {
    return Integer.parseInt(getValue("MinTPThreadsAvailable",
                                     DEFAULT_MIN_TP_THREADS_AVAILABLE));
  }
  
  public void setMinTPThreadsAvailable(int minThreadPoolThreadsAvailable) {
    children.put("MinTPThreadsAvailable",
                 Integer.toString(minThreadPoolThreadsAvailable));
  }
  
  public int getTPIdleIntervalSeconds() {
    return Integer.parseInt(getValue("TPIdleIntervalSeconds",
                                     DEFAULT_TP_IDLE_INTERVAL_SECONDS));
  }
  
  public void setTPIdleIntervalSeconds(int threadPoolIdleIntervalSeconds) {
    children.put("TPIdleIntervalSeconds",
                 Integer.toString(threadPoolIdleIntervalSeconds));
  }
  
  public int getTcpRequestQueueInitialSize() {
    return Integer.parseInt(getValue("TcpRequestQueueInitialSize",
                                     DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE));
  }
  
  public void setTcpRequestQueueInitialSize(int tcpRequestQueueInitialSize) {
    children.put("TcpRequestQueueInitialSize",
                 Integer.toString(tcpRequestQueueInitialSize));
  }
  
  public int getTcpRequestQueueMaxSize() {
    return Integer.parseInt(getValue("TcpRequestQueueMaxSize",
                                     DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE));
  }
  
  public void setTcpRequestQueueMaxSize(int tcpRequestQueueMaxSize) {
    children.put("TcpRequestQueueMaxSize",
                 Integer.toString(tcpRequestQueueMaxSize));
  }
}
