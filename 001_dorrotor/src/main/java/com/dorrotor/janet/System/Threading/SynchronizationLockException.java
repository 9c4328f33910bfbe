/*
 * Registers SynchronizationLockException with SerializationRegistry on class initialization, using
 * the ten exception member pairs shared with the other exception types and true as the last
 * argument. The Class lookup is guarded by ThreadStateException.initFlag, so reading that flag
 * initializes ThreadStateException, which registers itself before this type.
 */
package com.dorrotor.janet.System.Threading;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class SynchronizationLockException extends SystemException implements Serializable, ISerializable {
    static Class synchronizationLockExceptionClass;
    static {
        Class synchronizationLockExceptionClass = SynchronizationLockException.synchronizationLockExceptionClass;

        // Reading ThreadStateException.initFlag runs ThreadStateException's static block first; a
        // nonzero value skips the lookup and reuses the cached static field.
        if (ThreadStateException.initFlag == 0) {
            if (synchronizationLockExceptionClass == null) {
                synchronizationLockExceptionClass = loadClass("com.dorrotor.janet.System.Threading.SynchronizationLockException");
                SynchronizationLockException.synchronizationLockExceptionClass = synchronizationLockExceptionClass;
            } else {
                synchronizationLockExceptionClass = SynchronizationLockException.synchronizationLockExceptionClass;
            }
        }

        // The dotted type name is the registry key, while the Class passed with it is the one held
        // in the local above.
        SerializationRegistry.registerType("System.Threading.SynchronizationLockException",
            synchronizationLockExceptionClass,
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
     * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError so the
     * static block needs no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }    
}
