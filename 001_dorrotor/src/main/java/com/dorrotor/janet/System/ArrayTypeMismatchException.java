/*
 * Makes ArrayTypeMismatchException known to SerializationRegistry under the wire name
 * System.ArrayTypeMismatchException. On class initialization the static block resolves the class
 * into arrayTypeMismatchExceptionClass. It registers the class with the same ten exception member
 * mappings the other exception types here use, each a wire name followed by a Java field name, and
 * the flag true.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ArrayTypeMismatchException extends SystemException implements Serializable, ISerializable
{
  /**
   * Null until the static block fills it with this class's own Class object.
   */
  static Class arrayTypeMismatchExceptionClass;
  static
  {
    // When the guard is set, the lookup is skipped and arrayTypeMismatchExceptionClass is passed on as it is.
    Class localClass = arrayTypeMismatchExceptionClass;
    if (!Object.initGuard)
    {
      if (arrayTypeMismatchExceptionClass == null) {
        arrayTypeMismatchExceptionClass = localClass = classForName("com.dorrotor.janet.System.ArrayTypeMismatchException");
      }
    }
    else {
      localClass = arrayTypeMismatchExceptionClass;
    }
    SerializationRegistry.registerType("System.ArrayTypeMismatchException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" } }, true);
  }
  
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so the static block need not handle
   * a checked exception.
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
