package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/*
 * The base class for all types in the system.
 */
public class Object
                                      implements java.io.Serializable 
										               {
  /**
   * A public no-argument constructor is kept for this base type.
   */
  public Object() { }

  /*
   * Shared flag read and toggled during serialization.
   */

  public static boolean initGuard = false;

  // Maps the .NET type name to this class; it has no serialized fields.
  static {
    // An empty field table registers the type name with no fields, and false is passed instead of
    // true.
    SerializationRegistry.register("System.Object", Object.class, new String[0][], false);
  }
}
