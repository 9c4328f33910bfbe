/*
 * Registers System.ValueType with no fields at class load, gated on Object.initGuard; subclasses
 * such as DictionaryEntry trigger this registration before their own.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.SerializationRegistry;

/** C# System.ValueType class emu for serialization */

public class ValueType extends Object implements java.io.Serializable {

    static Class cachedClass = null;

    static  {
        Class c = cachedClass;
        if (!com.dorrotor.janet.System.Object.initGuard) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.ValueType");
            } else {
                c = cachedClass;
            }
        }

        // Passes a zero-length table rather than null, so the type is registered with no field
        // pairs.
        SerializationRegistry.registerType("System.ValueType", c, new String[0][], false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }
}
