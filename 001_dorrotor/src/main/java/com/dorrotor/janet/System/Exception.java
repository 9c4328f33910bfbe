/*
 * Serializable exception data registered as System.Exception, with ten wire members mapped to its
 * public fields and the registry flag true. The other exception types in this package register the
 * same ten pairs in their own tables, some followed by extra members. The static block resolves
 * and caches the class, then registers it when the class is initialized.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Exception extends Object implements Serializable, ISerializable
{
  public String _className;
  public String _exceptionMethod;
  public String _message;
  /**
   * Typed as this class, so one exception can nest another through the InnerException member.
   */
  public Exception _innerException;
  public String _helpURL;
  public String _stackTraceString;
  public String _remoteStackTraceString;
  /**
   * RemoteStackIndex and HResult are the only int members in the table; the other eight map to
   * strings or to _innerException.
   */
  public int _remoteStackIndex;
  public int _HResult;
  public String _source;
  static Class ownClass;
  static
  {
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.Exception");
      }
    }
    else {
      localClass = ownClass;
    }
    SerializationRegistry.registerType("System.Exception", localClass, new String[][] { { "ClassName", "_className" }, { "ExceptionMethod", "_exceptionMethod" }, { "Message", "_message" }, { "InnerException", "_innerException" }, { "HelpURL", "_helpURL" }, { "StackTraceString", "_stackTraceString" }, { "RemoteStackTraceString", "_remoteStackTraceString" }, { "RemoteStackIndex", "_remoteStackIndex" }, { "HResult", "_HResult" }, { "Source", "_source" } }, true);
  }
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, keeping its message, since a static
   * initializer cannot throw checked exceptions.
   */
  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
