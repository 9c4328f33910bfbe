/*
 * Registers EntryPointNotFoundException with SerializationRegistry as
 * System.EntryPointNotFoundException on class initialization. The static block resolves the class
 * into entryPointNotFoundExceptionClass. It then passes the ten exception member mappings plus
 * four TypeLoad members, each a wire name followed by a Java field name, and the flag true.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class EntryPointNotFoundException extends TypeLoadException implements Serializable, ISerializable
{
  static Class entryPointNotFoundExceptionClass;
  static
  {
    Class localClass = entryPointNotFoundExceptionClass;
    if (!Object.initGuard)
    {
      if (entryPointNotFoundExceptionClass == null) {
        entryPointNotFoundExceptionClass = localClass = classForName("com.dorrotor.janet.System.EntryPointNotFoundException");
      }
    }
    else {
      localClass = entryPointNotFoundExceptionClass;
    }
    // TypeLoadAssemblyName maps to _source, the same field as Source, so both wire members share
    // one Java field.
    SerializationRegistry.registerType("System.EntryPointNotFoundException", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" }, { "TypeLoadClassName", "_typeLoadClassName" }, { "TypeLoadAssemblyName", "_source" }, { "TypeLoadMessageArg", "_messageArg" }, { "TypeLoadResourceID", "_resourceID" } }, true);
  }
  
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError so the static block can call it
   * without a checked exception.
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
