/*
 * Registers the EnvoyTerminatorSink type with SerializationRegistry under a fixed remoting name
 * when the class is initialized, and carries a class-lookup helper and a per-character XOR
 * transform. Its static block reads MethodResponse.guard. That read first runs MethodResponse's
 * own static registration if it has not run yet.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class EnvoyTerminatorSink extends InternalSink implements Serializable, IMessageSink {
    /**
     * Cached Class object, set during initialization only while MethodResponse.guard is zero.
     */
    static Class envoyTerminatorSinkClass;

    // registers this type with the serializer
    static {
        String name = "System.Runtime.Remoting.Messaging.EnvoyTerminatorSink";
        Class type = envoyTerminatorSinkClass;
        // With guard nonzero the cache is bypassed and type keeps what envoyTerminatorSinkClass
        // already held, which is null on first load, so null reaches register.
        if (MethodResponse.guard == 0) {
            if (type == null) {
                type = EnvoyTerminatorSink.class;
                envoyTerminatorSinkClass = type;
            } else {
                type = envoyTerminatorSinkClass;
            }
        }
        // The empty two-dimensional array supplies no entries, and the final flag is false here
        // but true for MethodCall and MethodResponse.
        SerializationRegistry.register(name, type, new String[0][0], false);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * only the message, so callers need no throws clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a five-step repeating key
    private static String decrypt2(String mistery) {
        char[] stringArray = mistery.toCharArray();
        int length = stringArray.length;
        int loop = 0;
        while (loop < length) {
            int key;
            // The key cycles every five characters, so position 7 uses 7 % 5 = 2 and gets key 121.
            switch (loop % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 125;
                    break;
            }
            // XOR is its own inverse, so running the method twice on a string gives back the
            // original.
            stringArray[loop] = (char) (stringArray[loop] ^ key);
            loop++;
        }
        return new String(stringArray);
    }
}
