package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * The exception sent back when a remote call fails on the remoting layer.
 */
public class RemotingException extends SystemException implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable {
  static {
	// All fields come from SystemException. Unlike the plain mirrors, this registration passes
	// true, and the class also implements ISerializable.
	SerializationRegistry.register("System.Runtime.Remoting.RemotingException", RemotingException.class,
		new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
		{"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
		{"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
		{"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"}}, true);
  }
}
