package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The base class for all system exceptions.
 */

public class SystemException extends com.dorrotor.janet.System.Exception
									 implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {

  // Maps the .NET type name and its serialized field names to this class.
  static {
	// These ten pairs form the shared exception field table that the subclasses repeat in their
	// own registrations.
	SerializationRegistry.register("System.SystemException", SystemException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
