package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown by the runtime when an attempt to access 
 * a nonexistent field in a class is made.
 */

public class MissingFieldException extends com.dorrotor.janet.System.MissingMemberException
										  implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
    // This repeats the MissingMemberException table, including the three MM entries, so that the
    // subclass is registered under its own .NET type name with the same fields.
    SerializationRegistry.register("System.MissingFieldException", MissingFieldException.class,
        new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
        {"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
        {"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
        {"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"},
        {"MMClassName", "_mmClassName"}, {"MMMemberName", "_mmMemberName"}, {"MMSignature", "_signature"}},
        true);
  }
}
