/*
 * Registers the ArrayList adapter around an arbitrary IList, storing the wrapped list in _list
 * alongside the inherited _items, _size and _version. Being an ArrayList subclass, its
 * initialization runs ArrayList's registration first.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$IListWrapper extends ArrayList implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable {

    static Class iListWrapperClass = null;

    static {
        Class c = iListWrapperClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                iListWrapperClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$IListWrapper");
            } else {
                c = iListWrapperClass;
            }
        }

        String fields[][] = {{"_list", "_list"}, {"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+IListWrapper", c, fields, false);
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
     * Wrapped list; the List methods inherited from ArrayList do not read it and work on a copy of
     * this object's own _items instead.
     */
    public IList _list;

}
