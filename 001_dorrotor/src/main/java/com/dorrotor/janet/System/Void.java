package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/** C# System.Void class emu for serialization */

public class Void extends ValueType implements java.io.Serializable {

    /**
     * Named voidClass so it does not hide the cachedClass field inherited from ValueType.
     */
    static Class voidClass = null;

    static  {
        Class c = voidClass;
        if (!com.dorrotor.janet.System.Object.initGuard) {
            if (c == null) {
                voidClass = c = classForName("com.dorrotor.janet.System.Void");
            } else {
                c = voidClass;
            }
        }

        // No mapped fields; System.Void carries no data.
        SerializationRegistry.registerType("System.Void", c, new String[0][], false);
    }

    /**
     * Rethrows a missing class as an Error, which aborts class loading.
     */
    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }



}
