package com.dorrotor.janet.formatters;

/**
 * <p>Title: Janet Communications</p>
 * <p>Description: Object IO parameters</p>
 *
 */
public class ArgumentEntry {
  public int index;
  public Object value;
  public String name;
  /**
   * Set by ParameterList.add when the value is an ObjRef instance.
   */
  public boolean isRemote;

  public ArgumentEntry() {
  }
}
