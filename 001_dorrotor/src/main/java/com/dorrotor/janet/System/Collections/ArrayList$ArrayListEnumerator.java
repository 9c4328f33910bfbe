/*
 * Declares the field layout of the .NET ArrayList enumerator and registers it with the
 * serialization registry under its .NET nested-type name as soon as the class loads. Reading
 * ArrayList.fastPathFlag forces ArrayList's own initializer, and its registration, to run first
 * unless that is already under way.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class ArrayList$ArrayListEnumerator extends com.dorrotor.janet.System.Object implements java.io.Serializable, IEnumerator, ICloneable {

    static Class cachedClass = null;

    static {
        Class c = cachedClass;
        // The field initializer above has just set cachedClass to null, so with the flag clear the
        // class is always looked up by name here.
        if (!ArrayList.fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList$ArrayListEnumerator");
            } else {
                c = cachedClass;
            }
        }

        String fields[][] = {{"list", "list"}, {"index", "index"}, {"endIndex", "endIndex"}, {"version", "version"}, {"currentElement", "currentElement"}, {"startIndex", "startIndex"}};
        SerializationRegistry.registerType("System.Collections.ArrayList+ArrayListEnumerator", c, fields, false);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }

    public ArrayList list;

    public int startIndex;

    public int endIndex;

    public int index;

    public int version;

    public Object currentElement;

}
