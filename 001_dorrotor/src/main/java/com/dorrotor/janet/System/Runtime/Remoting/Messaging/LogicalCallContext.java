/*
 * Keeps one LogicalCallContext per thread in a shared table keyed by Thread. The constructor
 * stores the new context for the current thread and clearLogicalCallContext removes it. The two
 * static getters read that entry back. internalGetLogicalCallContext returns the context object,
 * and getLogicalCallContext wraps its credentials in a one-entry Hashtable. Both getters read the
 * shared counters MethodResponse.guard and SettingsNode.count. Each one can raise the counter the
 * other one reads.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.Credentials;
import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.Serializable;
import java.util.Hashtable;

public class LogicalCallContext extends com.dorrotor.janet.System.Object implements Serializable, ISerializable, ICloneable {
    public Credentials m_credentials;
    /**
     * One table for all threads. Hashtable synchronizes each call, so concurrent put, get and
     * remove from different threads do not corrupt it. An entry stays until
     * clearLogicalCallContext runs on its thread.
     */
    private static Hashtable contexts = new Hashtable<>();
    static Class logicalCallContextClass;

    // registers this type with the serializer
    static {
        String name = "System.Runtime.Remoting.Messaging.LogicalCallContext";
        Class type = logicalCallContextClass;
        if (MethodResponse.guard == 0) {
            if (type == null) {
                type = LogicalCallContext.class;
                logicalCallContextClass = type;
            } else {
                type = logicalCallContextClass;
            }
        }
        SerializationRegistry.register(name, type, new String[][]{}, false);
    }

    public static LogicalCallContext internalGetLogicalCallContext() {
        // The guard is read once on entry, so the increment later in this method does not change
        // the branch taken here.
        boolean guarded = MethodResponse.guard != 0;
        LogicalCallContext logicalCallContext = (LogicalCallContext) contexts.get(Thread.currentThread());
        // While guard is zero, a registered context without credentials reads as absent. While
        // guard is nonzero, that context is returned as is. A thread with no entry gets null in
        // both cases.
        if (!guarded && logicalCallContext != null && logicalCallContext.m_credentials == null) {
            return null;
        }
        // Raises guard while SettingsNode.count is nonzero. getLogicalCallContext raises count
        // while guard is nonzero, so once both are set, each call to either method bumps the
        // other's counter.
        if (SettingsNode.count != 0)
            MethodResponse.guard++;
        return logicalCallContext;
    }

    public static Hashtable getLogicalCallContext() {
        boolean guarded = MethodResponse.guard != 0;
        LogicalCallContext logicalCallContext = (LogicalCallContext) contexts.get(Thread.currentThread());
        if (!guarded && logicalCallContext == null) {
            return null;
        }
        // A context with no credentials yields null rather than an empty table.
        if (logicalCallContext.m_credentials == null) {
            return null;
        }
        // A new table is built on each call, holding one entry: the credentials under the key
        // returned by decrypt.
        Hashtable hashtable = new Hashtable<>();
        hashtable.put(decrypt(""), logicalCallContext.m_credentials);
        if (guarded)
            SettingsNode.count++;
        return hashtable;
    }

    /**
     * Building a context makes it the current thread's entry and replaces any earlier one, so the
     * most recently constructed context on a thread wins.
     */
    public LogicalCallContext() {
        contexts.put(Thread.currentThread(), this);
    }

    public static void clearLogicalCallContext() {
        // Only the calling thread's entry is removed, and removing when no entry exists does
        // nothing.
        contexts.remove(Thread.currentThread());
    }

    /**
     * Maps a failed Class.forName to NoClassDefFoundError, keeping just the message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a five-step repeating key
    private static String decrypt(String mistery) {
        char[] stringArray = mistery.toCharArray();
        int length = stringArray.length;
        int loop = 0;
        while (loop < length) {
            int key;
            // Position 3 maps to key 34, and position 5 wraps back to key 73.
            switch (loop % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 82;
                    break;
            }
            stringArray[loop] = (char) (stringArray[loop] ^ key);
            loop++;
        }
        return new String(stringArray);
    }
}
