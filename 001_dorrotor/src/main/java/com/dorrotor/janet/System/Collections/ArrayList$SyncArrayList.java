/*
 * Registers the synchronized ArrayList wrapper, five pairs in all: the wrapped list, a _root
 * object and the three storage fields inherited from ArrayList. Subclassing ArrayList means
 * ArrayList's registration runs first.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$SyncArrayList extends ArrayList implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable {

    static Class syncArrayListClass = null;

    static {
        Class c = syncArrayListClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                syncArrayListClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$SyncArrayList");
            } else {
                c = syncArrayListClass;
            }
        }

        String fields[][] = {{"_list", "_list"}, {"_root", "_root"}, {"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+SyncArrayList", c, fields, false);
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

    /**
     * A plain Object reference, so any value can occupy this slot; nothing in this class
     * synchronizes on it or on _list.
     */
    public Object _root;

}
