/*
 * Registers ServerFault with SerializationRegistry when the class initializes, under a dotted type
 * name with four field pairs and false as the last argument. The Class lookup is guarded by
 * SoapFault.initFlag, so SoapFault is initialized and registered before this type.
 */
package com.dorrotor.janet.System.Runtime.Serialization.Formatters;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ServerFault  extends com.dorrotor.janet.System.Object implements Serializable
{
    public java.lang.String exceptionType;
    public java.lang.String message;
    public java.lang.String stackTrace;
    public com.dorrotor.janet.System.Exception exception;
	static Class ownClass;
	static {
    // The local shadows the static field of the same name, and both are set together so the
    // registration below and this class share one Class value.
    Class ownClass = ServerFault.ownClass;

    // Reading SoapFault.initFlag makes SoapFault's static block run first; a nonzero flag skips
    // the lookup, and the local keeps the cached field value.
    if (SoapFault.initFlag == 0) {
        if (ownClass == null) {
            ownClass = loadClass("com.dorrotor.janet.System.Runtime.Serialization.Formatters.ServerFault");
            ServerFault.ownClass = ownClass;
        }
        else {
            ownClass = ServerFault.ownClass;
        }
    }

	SerializationRegistry.registerType("System.Runtime.Serialization.Formatters.ServerFault", 
		ownClass, 
		new String[][]{ {"exceptionType", "exceptionType"}, {"message", "message"}, {"stackTrace", "stackTrace"}, {"exception", "exception"}}, 
		false);
}
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, because a
	 * static initializer may not throw checked exceptions.
	 */
	static Class loadClass(String name) {
		try {
			return(Class.forName(name));
		}
		catch (ClassNotFoundException ex) {
			throw (new NoClassDefFoundError(ex.getMessage()));
		}
	}
	}
