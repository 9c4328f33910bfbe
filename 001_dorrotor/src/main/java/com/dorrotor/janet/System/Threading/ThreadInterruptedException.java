/*
 * Registers ThreadInterruptedException with SerializationRegistry when the class initializes,
 * using the same ten member-to-field pairs as the other exception types and true as the last
 * argument. Like SynchronizationLockException, it guards its Class lookup with
 * ThreadStateException.initFlag, which initializes and registers ThreadStateException first.
 */
package com.dorrotor.janet.System.Threading;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class ThreadInterruptedException extends SystemException implements Serializable, ISerializable {
    static Class threadInterruptedExceptionClass;
    static {
        Class threadInterruptedExceptionClass = ThreadInterruptedException.threadInterruptedExceptionClass;

        // A nonzero ThreadStateException.initFlag skips the lookup; the local then takes the
        // cached static value instead.
        if (ThreadStateException.initFlag == 0) {
            if (threadInterruptedExceptionClass == null) {
                threadInterruptedExceptionClass = loadClass("com.dorrotor.janet.System.Threading.ThreadInterruptedException");
                ThreadInterruptedException.threadInterruptedExceptionClass = threadInterruptedExceptionClass;
            } else {
                threadInterruptedExceptionClass = ThreadInterruptedException.threadInterruptedExceptionClass;
            }
        }

        // Passes the local, not the static field, so the registration sees exactly the value
        // chosen by the branch above.
        SerializationRegistry.registerType("System.Threading.ThreadInterruptedException",
            threadInterruptedExceptionClass,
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
     * Converts a missing class into NoClassDefFoundError, because a static initializer cannot
     * throw a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }    
}
