package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown when an invoked method is not 
 * supported.
 */

public class NotSupportedException extends com.dorrotor.janet.System.SystemException
										  implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
    // The standard exception field table is used because this class declares no extra serialized
    // fields.
    SerializationRegistry.register("System.NotSupportedException", NotSupportedException.class,
        new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
        {"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
        {"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
        {"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
