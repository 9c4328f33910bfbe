package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown for an invalid casting or explicit 
 * conversion.
 */

public class InvalidCastException extends com.dorrotor.janet.System.SystemException
											implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
	// The first element of each pair is the serialized field name and the second is the Java field
	// it fills; the final true is passed through to the registry unchanged.
	SerializationRegistry.register("System.InvalidCastException", InvalidCastException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
