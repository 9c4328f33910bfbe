package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * The exception that is thrown by the runtime when an attempt to access 
 * a nonexistent member (field, property, or method) in a class is made.
 */

public class MissingMemberException extends com.dorrotor.janet.System.MemberAccessException
										  implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable,
										  				 com.dorrotor.janet.serialization.Serializer {

  /**
   * This is filled by serialize from the stack trace text, with an "in " prefix added.
   */
  public String _mmClassName;
  /**
   * This is filled by serialize from the exception method text and stays unchanged if that text
   * has no NUL after its first two characters.
   */
  public String _mmMemberName;
  public byte[] _signature = null;

  // Maps the .NET type name and its serialized field names to this class.
  static {
    // The three MM entries map onto the fields declared above, and MMSignature fills _signature.
    SerializationRegistry.register("System.MissingMemberException", MissingMemberException.class,
        new String[][]{{"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
        {"Message", "_message"}, {"InnerException", "_innerException"}, {"HelpURL", "_helpURL"},
        {"StackTraceString", "_stackTraceString"}, {"RemoteStackTraceString", "_remoteStackTraceString"},
        {"RemoteStackIndex", "_remoteStackIndex"}, {"HResult", "_HResult"}, {"Source", "_source"},
        {"MMClassName", "_mmClassName"}, {"MMMemberName", "_mmMemberName"}, {"MMSignature", "_signature"}},
        true);
  }

  /**
   * Called to serialize a value of this class.
   *
   * @param o the object to be serialized.
   * @param format the serialization format.
   *
   *
   * @return the serialized object.
   *
   * @exception RemoteException if the object cannot be 
   * serialized into the specified format.
   */
  public java.lang.Object serialize(java.lang.Object o, java.lang.String format)
                throws RemoteException {
    // The initGuard value is captured before any work so the step after the try block sees the
    // value from entry.
    boolean savedGuard = Object.initGuard;
    MissingMemberException result;
    try {
      int indexOfAt, indexOfDot;
	  // The argument must be a MissingMemberException, and its _stackTraceString and
	  // _exceptionMethod must be non-null; any failure in this block becomes a RemoteException.
	  MissingMemberException mm = (MissingMemberException)o;

      // If "at " is absent, indexOf returns -1 and the start becomes 2. For "at Foo.Bar()", the
      // start is 3 and the first '.' is at 6, giving "in Foo".
      indexOfAt = mm._stackTraceString.indexOf("at ")+3;
      indexOfDot = mm._stackTraceString.indexOf('.');

      mm._mmClassName = new java.lang.String(
                            "in " + new java.lang.String(
                            mm._stackTraceString.substring(
                            indexOfAt, indexOfDot)));

      // The member name ends at the first NUL character after the two-character prefix.
      int length = (mm._exceptionMethod.substring(2)).indexOf(0);

      // With no NUL found, _mmMemberName keeps its earlier value. Adding 2 moves the index from
      // the shortened string back into the full string.
      if (length != -1)
        mm._mmMemberName = new java.lang.String(
                             mm._exceptionMethod.substring(2, length+2));


	  // The same instance is returned after being changed in place; no copy is made.
	  result = mm;
    }
	catch (java.lang.Throwable e) {
	    // Every failure, including a ClassCastException or a bad substring range, is reported only
	    // through this message.
	    throw new RemoteException("Error serializing " + o);
	}
    if (savedGuard) {
      SettingsNode.guard = !SettingsNode.guard;
    }
    return result;
  }

  /**
   * Called to deserialize a value of this class.
   *
   * @param o the object to be deserialized.
   * @param format the serialization format.
   *
   * @return the deserialized object.
   *
   * @exception RemoteException if the object cannot be 
   * deserialized into the specified format.
   */
 public java.lang.Object deserialize(java.lang.Object o, java.lang.String format)
                throws RemoteException
  {
    // The value is returned as received, with no conversion.
    return o;
  }

}
