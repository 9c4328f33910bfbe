package com.dorrotor.janet.System.Threading;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

/**
 * initFlag here also gates the other two threading exceptions' registration.
 */
public class ThreadStateException extends SystemException implements Serializable, ISerializable {
    static Class ownClass14;
    public static int initFlag;
    static {
        // Local shadows the static field; registration reads only the local.
        Class ownClass14 = ThreadStateException.ownClass14;

        // With initFlag at its default 0 the class is loaded; a nonzero value skips loading and
        // may register null.
        if (initFlag == 0) {
            if (ownClass14 == null) {
                ownClass14 = loadClass("com.dorrotor.janet.System.Threading.ThreadStateException");
                ThreadStateException.ownClass14 = ownClass14;
            } else {
                ownClass14 = ThreadStateException.ownClass14;
            }
        }

        // Same ten-entry exception map; keep it aligned with the sibling exception classes.
        SerializationRegistry.registerType("System.Threading.ThreadStateException",
            ownClass14,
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
     * A missing class surfaces as NoClassDefFoundError from the static initializer.
     */
    static Class loadClass(String name) {
        try {
            return (Class.forName(name));
        } catch (ClassNotFoundException ex) {
            throw (new NoClassDefFoundError(ex.getMessage()));
        }
    }
}
