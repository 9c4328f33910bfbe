/*
 * Registers ArithmeticException as System.ArithmeticException as soon as the class is initialized.
 * Its static block looks the class up by name once and caches the result in
 * arithmeticExceptionClass. It then gives the registry that class, a table of ten pairs that map
 * wire member names to Java field names, and the flag true.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ArithmeticException extends SystemException implements Serializable, ISerializable
{
  /**
   * Filled by the static block's lookup; a class that asks for itself by name while it is being
   * initialized gets back that same class without its initializer running again.
   */
  static Class arithmeticExceptionClass;
  static
  {
    // With the guard set, the cached arithmeticExceptionClass is used unchanged, even when it is null.
    Class localClass = arithmeticExceptionClass;
    if (!Object.initGuard)
    {
      if (arithmeticExceptionClass == null) {
        arithmeticExceptionClass = localClass = classForName("com.dorrotor.janet.System.ArithmeticException");
      }
    }
    else {
      localClass = arithmeticExceptionClass;
    }
    SerializationRegistry.registerType("System.ArithmeticException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" } }, true);
  }
  
  /**
   * Returns the named class, or rethrows its absence as the unchecked NoClassDefFoundError.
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
