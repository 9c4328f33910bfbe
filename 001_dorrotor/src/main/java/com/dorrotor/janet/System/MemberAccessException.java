package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown when a class attempts to access a class
 * member that it does not have permission to access.
 */

public class MemberAccessException extends com.dorrotor.janet.System.SystemException
										 implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  // Maps the .NET type name and its serialized field names to this class.
  static {
	// The field table matches the other exception classes here, because this class adds no
	// serialized fields of its own.
	SerializationRegistry.register("System.MemberAccessException", MemberAccessException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
