package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

public class UInt64 extends com.dorrotor.janet.System.ValueType
			                      implements java.io.Serializable,
			                                 com.dorrotor.janet.System.IComparable,
			                                 com.dorrotor.janet.System.IFormattable,
			                                 com.dorrotor.janet.System.IConvertible {
  /**
   * The value field is itself of type UInt64.
   */
  public UInt64 m_value;

  // Maps the .NET type name and its serialized field names to this class.
  static {
    // Only m_value is mapped, and false is passed rather than true.
    SerializationRegistry.register("System.UInt64", UInt64.class, new String[][]{{"m_value", "m_value"}}, false);
  }
}
