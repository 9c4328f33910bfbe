/*
 * Registers the layout of the enumerator used by the IList wrapper: an inner enumerator, counters
 * for the items remaining and the starting window, and a first-call flag. Its .NET name nests it
 * two levels deep with '+', where the Java name uses '$'.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$IListWrapper$IListWrapperEnumWrapper extends com.dorrotor.janet.System.Object implements java.io.Serializable, IEnumerator, ICloneable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$IListWrapper$IListWrapperEnumWrapper");
            } else {
                c = cachedClass;
            }
        }

        String fields[][] = {{"_en", "_en"}, {"_remaining", "_remaining"}, {"_initialStartIndex", "_initialStartIndex"}, {"_initialCount", "_initialCount"}, {"_firstCall", "_firstCall"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+IListWrapper+IListWrapperEnumWrapper", c, fields, false);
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
     * Renaming this or any other field here also means changing the second entry of its pair in
     * the table, or the registration names a field that does not exist.
     */
    public IEnumerator _en;

    public int _remaining;

    public int _initialStartIndex;

    public int _initialCount;

    public boolean _firstCall;

}
