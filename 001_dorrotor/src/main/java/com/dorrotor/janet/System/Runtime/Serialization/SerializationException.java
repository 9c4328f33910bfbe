/*
 * Registers SerializationException with SerializationRegistry when the class initializes, pairing
 * member names such as ClassName and HResult with underscore-prefixed field names that this class
 * does not declare. The Class lookup is guarded by SerializationInfo.initFlag, which ties this
 * class's initialization to SerializationInfo's.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import com.dorrotor.janet.System.SystemException;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class SerializationException extends SystemException implements Serializable, ISerializable {
    static Class serializationExceptionClass;
    static {
        Class serializationExceptionClass = SerializationException.serializationExceptionClass;

        // Reading SerializationInfo.initFlag initializes SerializationInfo first, so its own
        // registration runs before the one below; a nonzero flag skips the lookup and keeps the
        // cached field value.
        if (SerializationInfo.initFlag == 0) {
            if (serializationExceptionClass == null) {
                serializationExceptionClass = loadClass("com.dorrotor.janet.System.Runtime.Serialization.SerializationException");
                SerializationException.serializationExceptionClass = serializationExceptionClass;
            } else {
                serializationExceptionClass = SerializationException.serializationExceptionClass;
            }
        }

        // The last argument is true, as for the other exception types registered in these files.
        SerializationRegistry.registerType("System.Runtime.Serialization.SerializationException",
            serializationExceptionClass,
            new String[][]{
                {"_message", "_message"},  {"HResult", "_HResult"},
                {"ClassName", "_className"}, {"ExceptionMethod", "_exceptionMethod"},
                {"Message", "_message"}, {"InnerException", "_innerException"},
                {"HelpURL", "_helpURL"}, {"StackTraceString", "_stackTraceString"},
                {"RemoteStackTraceString", "_remoteStackTraceString"}, {"RemoteStackIndex", "_remoteStackIndex"},
                {"HResult", "_HResult"}, {"Source", "_source"}
            }, true);
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, because a
     * static initializer cannot throw the checked ClassNotFoundException.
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
