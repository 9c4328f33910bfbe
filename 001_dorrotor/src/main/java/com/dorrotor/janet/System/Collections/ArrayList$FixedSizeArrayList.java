/*
 * Registers the fixed-size ArrayList wrapper, whose serialized form is the wrapped list in _list
 * plus the _items, _size and _version it inherits from ArrayList. As a subclass, its class
 * initialization runs ArrayList's first, so the base type is registered before this one.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$FixedSizeArrayList extends ArrayList implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable {

    static Class fixedSizeArrayListClass = null;

    static {
        Class c = fixedSizeArrayListClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                fixedSizeArrayListClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$FixedSizeArrayList");
            } else {
                c = fixedSizeArrayListClass;
            }
        }

        String fields[][] = {{"_list", "_list"}, {"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+FixedSizeArrayList", c, fields, false);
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
     * Wrapped list; the inherited List methods never read it, since they work on a Vector built
     * from this object's own _items.
     */
    public ArrayList _list;

}
