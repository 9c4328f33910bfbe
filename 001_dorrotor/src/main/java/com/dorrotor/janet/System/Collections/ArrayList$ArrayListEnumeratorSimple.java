/*
 * Registers the layout of the simpler .NET ArrayList enumerator under its .NET nested-type name at
 * class load. It keeps a list, position, version and current element, but no start or end bounds.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$ArrayListEnumeratorSimple extends com.dorrotor.janet.System.Object implements java.io.Serializable, IEnumerator, ICloneable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$ArrayListEnumeratorSimple");
            } else {
                c = cachedClass;
            }
        }

        String fields[][] = {{"list", "list"}, {"index", "index"}, {"version", "version"}, {"currentElement", "currentElement"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+ArrayListEnumeratorSimple", c, fields, false);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error,
     * because a static initializer cannot throw a checked exception; the message is kept but not
     * the cause.
     */
    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    public ArrayList list;

    public int index;

    public int version;

    public Object currentElement;

}
