/*
 * Registers a holder of a String array and a UInt64 array as System.Enum+HashEntry, mapping both
 * under their own names with the registry flag false. The Java $ in the class name appears as + in
 * the wire name.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Enum$HashEntry extends Object implements Serializable
{
  public String[] names;
  public UInt64[] values;
  static Class ownClass;
  
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.Enum$HashEntry");
      }
    }
    else {
      localClass = ownClass;
    }
    SerializationRegistry.registerType("System.Enum+HashEntry", localClass, new String[][] { { "names", "names" }, { "values", "values" } }, false);
  }
  
  /**
   * Looks a class up by name; a miss becomes NoClassDefFoundError.
   */
  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
