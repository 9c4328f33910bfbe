/*
 * Registers ExecutionEngineException as System.ExecutionEngineException when the class is
 * initialized. The static block resolves the class into executionEngineExceptionClass. It then
 * hands the registry the ten standard exception pairs, each a wire member name followed by a Java
 * field name, with the flag true.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ExecutionEngineException extends SystemException implements Serializable, ISerializable
{
  /**
   * Holds the class found by the static block's lookup, or null before it runs.
   */
  static Class executionEngineExceptionClass;
  static
  {
    Class localClass = executionEngineExceptionClass;
    if (!Object.initGuard)
    {
      if (executionEngineExceptionClass == null) {
        executionEngineExceptionClass = localClass = classForName("com.dorrotor.janet.System.ExecutionEngineException");
      }
    }
    else {
      localClass = executionEngineExceptionClass;
    }
    SerializationRegistry.registerType("System.ExecutionEngineException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" } }, true);
  }
  
  /**
   * Returns the named class, or rethrows its absence as NoClassDefFoundError so callers need no
   * checked exception handling.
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
