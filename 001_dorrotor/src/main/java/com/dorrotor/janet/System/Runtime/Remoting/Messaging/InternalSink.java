/*
 * Registers the InternalSink type, the base class of EnvoyTerminatorSink, with
 * SerializationRegistry under a fixed remoting name at class initialization. It has the same
 * class-lookup helper and five-key XOR transform as its subclass, but uses different key values.
 * As with the subclass, reading MethodResponse.guard first runs MethodResponse's own registration.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class InternalSink extends com.dorrotor.janet.System.Object implements Serializable {
    /**
     * Cached Class object, written only when guard is zero and the cache is still empty.
     */
    static Class internalSinkClass;

    // registers this type with the serializer
    static {
        String name = "System.Runtime.Remoting.Messaging.InternalSink";
        Class type = internalSinkClass;
        // When guard is nonzero, type stays as internalSinkClass was, null on first load, and that
        // null is what gets registered.
        if (MethodResponse.guard == 0) {
            if (type == null) {
                type = InternalSink.class;
                internalSinkClass = type;
            } else {
                type = internalSinkClass;
            }
        }
        SerializationRegistry.register(name, type, new String[0][0], false);
    }

    /**
     * Rethrows a failed lookup as NoClassDefFoundError carrying just the exception message.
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
            // Position 9 gives 9 % 5 = 4, so it falls to the default key 23.
            switch (loop % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 23;
                    break;
            }
            // Applying the same call to the output restores the input, since each character is
            // XORed with the same key twice.
            stringArray[loop] = (char) (stringArray[loop] ^ key);
            loop++;
        }
        return new String(stringArray);
    }
}
