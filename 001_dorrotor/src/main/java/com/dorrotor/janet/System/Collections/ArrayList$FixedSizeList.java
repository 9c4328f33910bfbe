/*
 * Registers the .NET fixed-size wrapper for an arbitrary IList under its nested-type name at class
 * load; its only serialized state is the wrapped list.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$FixedSizeList extends com.dorrotor.janet.System.Object implements java.io.Serializable, IList, ICollection, IEnumerable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$FixedSizeList");
            } else {
                c = cachedClass;
            }
        }

        // One pair only: this class extends com.dorrotor.janet.System.Object rather than
        // ArrayList, so there are no inherited storage fields to list.
        String fields[][] = {{"_list", "_list"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+FixedSizeList", c, fields, false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    public IList _list;

}
