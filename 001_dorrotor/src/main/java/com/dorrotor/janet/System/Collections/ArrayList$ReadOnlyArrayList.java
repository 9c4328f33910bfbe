/*
 * Registers the read-only wrapper around another ArrayList under its .NET nested-type name at
 * class load, binding the wrapped list together with ArrayList's storage fields.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$ReadOnlyArrayList extends ArrayList implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable {

    static Class readOnlyArrayListClass = null;

    static {
        Class c = readOnlyArrayListClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                readOnlyArrayListClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$ReadOnlyArrayList");
            } else {
                c = readOnlyArrayListClass;
            }
        }

        // The inherited _items, _size and _version are named again beside _list, as every
        // ArrayList subclass here does in its own table; superclass initialization still registers
        // ArrayList first.
        String fields[][] = {{"_list", "_list"}, {"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+ReadOnlyArrayList", c, fields, false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    public ArrayList _list;

}
