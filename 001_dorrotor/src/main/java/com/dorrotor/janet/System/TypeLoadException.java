package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown when the information from a type is 
 * missing.
 */

public class TypeLoadException extends com.dorrotor.janet.System.SystemException
																implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  public String _typeLoadClassName = null;
  public String _messageArg = null;
  public int _resourceID = 0;

  // Maps the .NET type name and its serialized field names to this class.
  static {
    // TypeLoadAssemblyName fills _source, the same field that Source fills, so whichever entry is
    // applied last sets it.
    SerializationRegistry.register("System.TypeLoadException", TypeLoadException.class,
        new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
        {"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
        {"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
        {"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"},
        {"TypeLoadClassName", "_typeLoadClassName"}, {"TypeLoadAssemblyName", "_source"},
        {"TypeLoadMessageArg", "_messageArg"}, {"TypeLoadResourceID", "_resourceID"}}, true);
  }
}
