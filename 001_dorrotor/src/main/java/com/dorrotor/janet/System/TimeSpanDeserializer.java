/*
 * Reads a duration string with a cursor that starts at 0 and only moves forward; each call
 * consumes text, so calls must follow the string's order.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.settingsserialization.SettingsNode;

class TimeSpanDeserializer
{
  public String s;
  public int index;

  public TimeSpanDeserializer(java.lang.String text) {
    this.s = text;
  }

  public void expectValue(char c) throws RemoteException {
    if (c != s.charAt(index))
      throw new RemoteException("Unexpected character: "+s.charAt(index)+", expected: "+c);
    ++index;
  }

  public double getValue(char marker) throws RemoteException {
    boolean savedGuard = Object.initGuard;
    // A missing marker gives -1, so the substring call throws.
    int newindex = s.indexOf(marker, index);
    java.lang.String ss=s.substring(index, newindex);
    double value = java.lang.Double.parseDouble(ss);
    index = newindex+1;
    if (SettingsNode.guard) {
      Object.initGuard = !savedGuard;
    }
    return value;
  }
}
