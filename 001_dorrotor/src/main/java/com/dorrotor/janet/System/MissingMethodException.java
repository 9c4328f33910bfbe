package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown by the runtime when an attempt to access a 
 * nonexistent method in a class is made.
 */

public class MissingMethodException extends com.dorrotor.janet.System.MissingMemberException
										  implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
    // This repeats the MissingMemberException table, so that the MM fields also round-trip under
    // this .NET type name.
    SerializationRegistry.register("System.MissingMethodException", MissingMethodException.class,
        new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
        {"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
        {"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
        {"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"},
        {"MMClassName", "_mmClassName"}, {"MMMemberName", "_mmMemberName"}, {"MMSignature", "_signature"}},
        true);
  }
}
