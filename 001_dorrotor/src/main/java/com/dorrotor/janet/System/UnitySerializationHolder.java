/*
 * Registers the .NET UnitySerializationHolder under its .NET name, binding three registered names
 * to differently named Java fields. The class lookup is gated on System.Object.initGuard rather
 * than the collections flag.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.IObjectReference;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class UnitySerializationHolder extends Type implements java.io.Serializable, ISerializable, IObjectReference {

    static Class cachedClass = null;

    public String m_data;

    public String m_assemName;

    public int m_unityType;

    static {
        Class c = cachedClass;
        if (!com.dorrotor.janet.System.Object.initGuard) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.UnitySerializationHolder");
            } else {
                c = cachedClass;
            }
        }

        // Each pair reads registered name first and Java field second, as Data to m_data shows;
        // the final argument is true, where the other registrations alongside it pass false.
        String fields[][] = {{"Data", "m_data"}, {"AssemblyName", "m_assemName"}, {"UnityType", "m_unityType"}};
        SerializationRegistry.registerType("System.UnitySerializationHolder", c, fields, true);
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }
}
