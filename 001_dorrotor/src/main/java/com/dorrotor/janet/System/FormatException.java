/*
 * Registers FormatException as System.FormatException on class initialization. The static block
 * caches the class in formatExceptionClass and registers it with the ten standard exception pairs
 * and the flag true. Each pair is a wire member name followed by a Java field name.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class FormatException extends SystemException implements Serializable, ISerializable
{
  /**
   * Null until the static block stores this class's own Class object here.
   */
  static Class formatExceptionClass;
  static
  {
    Class localClass = formatExceptionClass;
    if (!Object.initGuard)
    {
      if (formatExceptionClass == null) {
        formatExceptionClass = localClass = classForName("com.dorrotor.janet.System.FormatException");
      }
    }
    else {
      localClass = formatExceptionClass;
    }
    SerializationRegistry.registerType("System.FormatException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" } }, true);
  }
  
  /**
   * Turns a failed lookup into the unchecked NoClassDefFoundError, keeping the message.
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
