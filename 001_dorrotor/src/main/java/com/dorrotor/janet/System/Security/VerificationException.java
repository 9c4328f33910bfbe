/*
 * Registers VerificationException with SerializationRegistry when the class initializes, under the
 * same ten exception member pairs as SecurityException and true as the last argument. Its public
 * verifyDisabled flag guards the Class lookup both here and in SecurityException's initializer.
 */
package com.dorrotor.janet.System.Security;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class VerificationException extends SystemException implements Serializable, ISerializable {
    static Class verificationExceptionClass;
    /**
     * Defaults to false, so the lookup runs; SecurityException reads this flag in its static
     * block, which makes this class initialize and register before SecurityException does.
     */
    public static boolean verifyDisabled;

    static {
        Class verificationExceptionClass = VerificationException.verificationExceptionClass;

        // When the flag is true the lookup is skipped, and the local keeps whatever the static
        // field already holds.
        if (!verifyDisabled) {
            if (verificationExceptionClass == null) {
                verificationExceptionClass = loadClass("com.dorrotor.janet.System.Security.VerificationException");
                VerificationException.verificationExceptionClass = verificationExceptionClass;
            } else {
                verificationExceptionClass = VerificationException.verificationExceptionClass;
            }
        }

        // Each pair maps an external member name, such as RemoteStackIndex, to an
        // underscore-prefixed field name.
        SerializationRegistry.registerType("System.Security.VerificationException",
            verificationExceptionClass,
            new String [][] {
                {"ClassName", "_className"}, 
                {"ExceptionMethod", "_exceptionMethod"},
                {"Message", "_message"},
                {"InnerException", "_innerException"},
                {"HelpURL", "_helpURL"},
                {"StackTraceString", "_stackTraceString"},
                {"RemoteStackTraceString", "_remoteStackTraceString"},
                {"RemoteStackIndex", "_remoteStackIndex"},
                {"HResult", "_HResult"},
                {"Source", "_source"}          
            },
            true);
    }

    /**
     * Rethrows a failed lookup as NoClassDefFoundError, an unchecked error a static block may
     * propagate.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
    
}
