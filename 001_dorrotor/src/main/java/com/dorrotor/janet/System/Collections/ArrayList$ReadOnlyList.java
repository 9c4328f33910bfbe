/*
 * Registers the read-only wrapper for an arbitrary IList, a plain subclass of
 * com.dorrotor.janet.System.Object whose one serialized field is the wrapped list.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$ReadOnlyList extends com.dorrotor.janet.System.Object implements java.io.Serializable, IList, ICollection, IEnumerable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$ReadOnlyList");
            } else {
                c = cachedClass;
            }
        }

        String fields[][] = {{"_list", "_list"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+ReadOnlyList", c, fields, false);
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
     * Typed as the IList interface, not ArrayList, so any list implementation fits; it is the
     * single field named in the registration table above.
     */
    public IList _list;

}
