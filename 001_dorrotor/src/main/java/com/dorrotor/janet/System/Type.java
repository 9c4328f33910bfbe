package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The declaration of a type for all classes and interfaces in the system.
 */

public class Type extends com.dorrotor.janet.System.Reflection.MemberInfo
                  implements java.io.Serializable,
                             com.dorrotor.janet.System.Reflection.ICustomAttributeProvider,
                             com.dorrotor.janet.System.Reflection.IReflect {
  // Maps the .NET type name and its serialized field names to this class.
  static {
    // Only m_cachedData is mapped, under the same name on both sides; false is passed rather than
    // true.
    SerializationRegistry.register("System.Type", Type.class, new String[][]{{"m_cachedData", "m_cachedData"}}, false);
  }
}
