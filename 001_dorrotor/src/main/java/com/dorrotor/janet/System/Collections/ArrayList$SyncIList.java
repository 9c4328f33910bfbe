/*
 * Registers the synchronized wrapper for an arbitrary IList, holding the wrapped list and a _root
 * object, as a subclass of com.dorrotor.janet.System.Object rather than of ArrayList.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$SyncIList extends com.dorrotor.janet.System.Object implements java.io.Serializable, IList, ICollection, IEnumerable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$SyncIList");
            } else {
                c = cachedClass;
            }
        }

        // Only _list and _root appear because no storage fields are inherited; reading
        // ArrayList.fastPathFlag above still forces ArrayList's registration first.
        String fields[][] = {{"_list", "_list"}, {"_root", "_root"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+SyncIList", c, fields, false);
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

    public Object _root;

}
