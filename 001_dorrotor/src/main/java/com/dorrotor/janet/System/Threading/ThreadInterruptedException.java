package com.dorrotor.janet.System.Threading;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

/**
 * Exception type with the same registration pattern as the other threading exceptions.
 */
public class ThreadInterruptedException extends SystemException implements Serializable, ISerializable {
    static Class ownClass13;
    static {
        // Local shadows the field; it is the value that gets registered.
        Class ownClass13 = ThreadInterruptedException.ownClass13;

        // Depends on ThreadStateException.initFlag; when that flag is nonzero the class is skipped
        // and the registered value may be null.
        if (ThreadStateException.initFlag == 0) {
            if (ownClass13 == null) {
                ownClass13 = loadClass("com.dorrotor.janet.System.Threading.ThreadInterruptedException");
                ThreadInterruptedException.ownClass13 = ownClass13;
            } else {
                ownClass13 = ThreadInterruptedException.ownClass13;
            }
        }

        // Registers the shared exception wire names against underscore-prefixed fields, with true
        // as the last argument.
        SerializationRegistry.registerType("System.Threading.ThreadInterruptedException",
            ownClass13,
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
     * Converts ClassNotFoundException into an Error so initialization cannot silently continue.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }    
}
