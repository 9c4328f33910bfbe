/*
 * Registers this class as System.Int16, mapping its one wire member m_value to the field of the
 * same name with the registry flag false; registration happens when the class is initialized.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Int16 extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
  /**
   * A Java short, so only -32768 to 32767 fit.
   */
  public short m_value;
  static Class ownClass;
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.Int16");
      }
    }
    else {
      localClass = ownClass;
    }
    SerializationRegistry.registerType("System.Int16", localClass, new String[][] { { "m_value", "m_value" } }, false);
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
