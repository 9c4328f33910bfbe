/*
 * Registers ThreadStateException with SerializationRegistry on class initialization, using the ten
 * exception member pairs and true as the last argument. Its public initFlag guards the Class
 * lookup here and in the initializers of SynchronizationLockException and
 * ThreadInterruptedException, so either of those initializes this class first.
 */
package com.dorrotor.janet.System.Threading;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ThreadStateException extends SystemException implements Serializable, ISerializable {
    static Class threadStateExceptionClass;
    /**
     * Defaults to 0, so the lookup runs; the two other threading exceptions read this flag in
     * their static blocks.
     */
    public static int initFlag;
    static {
        Class threadStateExceptionClass = ThreadStateException.threadStateExceptionClass;

        // With a nonzero flag the reflective lookup is skipped, and the local keeps the cached
        // static field.
        if (initFlag == 0) {
            if (threadStateExceptionClass == null) {
                threadStateExceptionClass = loadClass("com.dorrotor.janet.System.Threading.ThreadStateException");
                ThreadStateException.threadStateExceptionClass = threadStateExceptionClass;
            } else {
                threadStateExceptionClass = ThreadStateException.threadStateExceptionClass;
            }
        }

        SerializationRegistry.registerType("System.Threading.ThreadStateException",
            threadStateExceptionClass,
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
     * Wraps Class.forName and rethrows ClassNotFoundException as NoClassDefFoundError, an
     * unchecked error a static initializer may propagate.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
}
