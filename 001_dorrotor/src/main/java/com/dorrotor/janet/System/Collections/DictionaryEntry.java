/*
 * Registers the .NET DictionaryEntry key/value pair with its two public fields at class load.
 * Extending ValueType makes System.ValueType register first, and reading ArrayList.fastPathFlag
 * then forces ArrayList's registration before this one.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ValueType;
import com.dorrotor.janet.serialization.SerializationRegistry;

/** C# System.Collections.DictionaryEntry class emu for serialization */

public class DictionaryEntry extends ValueType implements java.io.Serializable {

    static Class dictionaryEntryClass = null;

    static  {
        Class c = dictionaryEntryClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                dictionaryEntryClass = c = classForName("com.dorrotor.janet.System.Collections.DictionaryEntry");
            } else {
                c = dictionaryEntryClass;
            }
        }

        String fields[][] = {{"_key", "_key"}, {"_value", "_value"}};
        SerializationRegistry.registerType("System.Collections.DictionaryEntry", c, fields, false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    /**
     * Untyped Object references for key and value; the registration table binds them by these
     * exact Java names, so renaming either means editing the table too.
     */
    public Object _key;
    public Object _value;

}
