/*
 * Registers this class as System.Byte, mapping its one wire member m_value to the field of the
 * same name with the registry flag false; the static block runs when the class is initialized.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Byte extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
  /**
   * A Java byte, so only values from -128 to 127 fit.
   */
  public byte m_value;
  static Class ownClass;
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.Byte");
      }
    }
    else {
      localClass = ownClass;
    }
    SerializationRegistry.registerType("System.Byte", localClass, new String[][] { { "m_value", "m_value" } }, false);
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
