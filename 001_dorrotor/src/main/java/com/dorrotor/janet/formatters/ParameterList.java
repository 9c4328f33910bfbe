/*
 * Collects call arguments as ArgumentEntry records in the order they are added. Each entry is
 * flagged remote when its value is an ObjRef from the System.Runtime.Remoting package, which is
 * not the remoting ObjRef that MethodMessage uses.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.System.Runtime.Remoting.ObjRef;

import java.util.Vector;

public class ParameterList {
  Vector entries = new Vector();

  public ParameterList() {
  }

  public void add(int index, String name, Object obj)
  {
      ArgumentEntry entry = new ArgumentEntry();
      entry.index = index;
      entry.isRemote = (obj instanceof ObjRef);
      entry.name = name;
      entry.value = obj;
      entries.add(entry);
  }

  public ArgumentEntry get(int i) { return (ArgumentEntry)entries.elementAt(i); }
  public void removeAt(int i) { entries.remove(i); }
  public int size() { return entries.size(); }
}
