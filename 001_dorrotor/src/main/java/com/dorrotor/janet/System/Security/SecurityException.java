/*
 * Registers SecurityException with SerializationRegistry on class initialization, pairing ten
 * member names with underscore-prefixed field names and passing true as the last argument. The
 * lookup is guarded by VerificationException.verifyDisabled, so reading that flag initializes
 * VerificationException, which registers itself first.
 */
package com.dorrotor.janet.System.Security;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class SecurityException extends SystemException implements Serializable, ISerializable {
    static Class securityExceptionClass;
    static {
        Class securityExceptionClass = SecurityException.securityExceptionClass;

        // A true verifyDisabled skips the reflective lookup, and the local keeps the cached static
        // value.
        if (!VerificationException.verifyDisabled) {
            if (securityExceptionClass == null) {
                securityExceptionClass = loadClass("com.dorrotor.janet.System.Security.SecurityException");
                SecurityException.securityExceptionClass = securityExceptionClass;
            } else {
                securityExceptionClass = SecurityException.securityExceptionClass;
            }
        }

        // The same ten name pairs are used by VerificationException and the three threading
        // exception types.
        SerializationRegistry.registerType("System.Security.SecurityException",
            securityExceptionClass,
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
     * Converts ClassNotFoundException into NoClassDefFoundError because a static initializer may
     * not throw checked exceptions.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
    
}
