package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception thrown when there is an invalid attempt to 
 * access a member on an object that does not refer to an instance.
 */

public class NullReferenceException extends com.dorrotor.janet.System.SystemException
											 implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
	// The standard exception field table is used, with the .NET type name as the registry key.
	SerializationRegistry.register("System.NullReferenceException", NullReferenceException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
