package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception that is thrown when the execution stack overflows 
 * because it contains too many nested method calls.
 */

public class StackOverflowException extends com.dorrotor.janet.System.SystemException
											 implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {

  // Maps the .NET type name and its serialized field names to this class.
  static {
	// The standard exception field table is used, keyed by the .NET type name.
	SerializationRegistry.register("System.StackOverflowException", StackOverflowException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
