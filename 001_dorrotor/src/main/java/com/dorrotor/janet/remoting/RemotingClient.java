/*
 * Process-wide static map shared by all callers. register is another name for put, and getValue
 * returns null for an absent key.
 */
package com.dorrotor.janet.remoting;

import java.util.Hashtable;

/**
 * Static key/value registry.
 *
 */

public class RemotingClient {
    protected static Hashtable entries = new Hashtable();

    public static void put(Object key, Object value) {
        entries.put(key, value);
    }

    public static void register(Object key, Object value) {
        put(key, value);
    }

    public static Object getValue(Object key) {
        return entries.get(key);
    }
}
