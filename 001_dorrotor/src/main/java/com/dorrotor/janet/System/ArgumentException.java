/*
 * Registers ArgumentException with SerializationRegistry when the class is initialized. The static
 * block resolves the class by name into argumentExceptionClass. It then registers that class under
 * the wire name System.ArgumentException with the flag true. It also passes a table of pairs, each
 * a wire member name followed by a Java field name: the ten exception members plus ParamName.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ArgumentException extends SystemException implements Serializable, ISerializable
{
  /**
   * Target of the ParamName wire member; the table in the static block names it by this exact
   * string, so renaming the field means changing the table too.
   */
  public String _paramName;
  static Class argumentExceptionClass;
  static
  {
    // With the guard set, argumentExceptionClass is used as it stands and may still be null when it is passed
    // to the registry.
    Class localClass = argumentExceptionClass;
    if (!Object.initGuard)
    {
      if (argumentExceptionClass == null) {
        argumentExceptionClass = localClass = classForName("com.dorrotor.janet.System.ArgumentException");
      }
    }
    else {
      localClass = argumentExceptionClass;
    }
    SerializationRegistry.registerType("System.ArgumentException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" }, { "ParamName", "_paramName" } }, true);
  }
  
  /**
   * Wraps the checked ClassNotFoundException in NoClassDefFoundError, keeping its message, because
   * a static initializer cannot throw checked exceptions.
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
