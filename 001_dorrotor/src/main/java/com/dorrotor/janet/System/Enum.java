/*
 * Registers this class as System.Enum with an empty member table, so no fields are mapped, and
 * with the registry flag false.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Enum extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
  static Class ownClass;
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.Enum");
      }
    }
    else {
      localClass = ownClass;
    }
    // new String[0][] is a table with no rows, not null.
    SerializationRegistry.registerType("System.Enum", localClass, new String[0][], false);
  }
  
  /**
   * Resolves a class by name, rethrowing a miss as an unchecked error.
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
