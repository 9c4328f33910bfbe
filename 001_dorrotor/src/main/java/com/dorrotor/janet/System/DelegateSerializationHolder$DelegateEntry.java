/*
 * Holds one delegate description and registers it as
 * System.DelegateSerializationHolder+DelegateEntry with the registry flag false. All six public
 * fields are mapped under their own names, so wire names and Java names match one to one.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Object here is the package's own Object class, which also holds the initGuard flag read below;
 * java.lang.Object is written out in full where that class is meant.
 */
public class DelegateSerializationHolder$DelegateEntry extends Object
{
  public String type;
  public String assembly;
  public java.lang.Object target;
  public String targetTypeAssembly;
  public String targetTypeName;
  public String methodName;
  static Class ownClass;
  
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.DelegateSerializationHolder$DelegateEntry");
      }
    }
    else {
      localClass = ownClass;
    }
    // The wire name uses '+' for the nested type, where the Java class name uses '$'.
    SerializationRegistry.registerType("System.DelegateSerializationHolder+DelegateEntry", localClass, new String[][] { { "type", "type" }, { "assembly", "assembly" }, { "target", "target" }, { "targetTypeAssembly", "targetTypeAssembly" }, { "targetTypeName", "targetTypeName" }, { "methodName", "methodName" } }, false);
  }
  
  /**
   * Resolves a class by name, turning a checked lookup failure into NoClassDefFoundError.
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
