/*
 * Registers the ArrayList view over a slice of another list, seven pairs in all. It records the
 * base list, the slice's offset and size, and the base version, next to the inherited _items,
 * _size and _version.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$Range extends ArrayList implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$Range");
            } else {
                c = cachedClass;
            }
        }

        String fields[][] = {{"_baseList", "_baseList"}, {"_baseIndex", "_baseIndex"}, {"_baseSize", "_baseSize"}, {"_baseVersion", "_baseVersion"}, {"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+Range", c, fields, false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    public ArrayList _baseList;

    /**
     * Start of the slice within _baseList. Inherited List methods such as get apply no offset,
     * because they read this object's own _items, so get(0) returns _items[0], not _baseList's
     * element at _baseIndex.
     */
    public int _baseIndex;

    public int _baseSize;

    public int _baseVersion;

}
