/*
 * Holds the reply to a remote call as public fields: method name and signature, uri, type name,
 * return value, output arguments, call context and any fault. It registers its type with
 * SerializationRegistry at class initialization. It also owns guard, the static counter that every
 * other class here reads in its static block. LogicalCallContext raises guard. Any other class
 * that touches guard first runs this initializer.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class MethodResponse extends com.dorrotor.janet.System.Object implements Serializable, IMethodReturnMessage, IMethodMessage, IMessage, ISerializable, ISerializationRootObject {
    public String methodName;
    public Type[] methodSignature;
    public String uri;
    public String typeName;
    /**
     * Return value of the invoked method, or left unset when fault is filled.
     */
    public Object retVal;
    /**
     * Values of output parameters, matched by position to methodSignature.
     */
    public Object[] outArgs;
    public LogicalCallContext callContext;
    /**
     * Exception raised by the call, if any.
     */
    public com.dorrotor.janet.System.Exception fault;
    static Class methodResponseClass;
    /**
     * Shared mutable counter starting at zero. Once it is nonzero, classes initialized later skip
     * caching their Class object and register whatever their cache field held.
     */
    public static int guard;

    // registers this type with the serializer
    static {
        String name = "System.Runtime.Remoting.Messaging.MethodResponse";
        Class type = methodResponseClass;
        // Guard still holds its default zero here, because any outside access to it first runs
        // this initializer, so the Class is cached on this path.
        if (guard == 0) {
            if (type == null) {
                type = MethodResponse.class;
                methodResponseClass = type;
            } else {
                type = methodResponseClass;
            }
        }
        // Registered with the true flag, like MethodCall.
        SerializationRegistry.register(name, type, new String[][]{}, true);
    }

    /**
     * Converts a missing class into NoClassDefFoundError that carries the original message.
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
            // Position 8 gives 8 % 5 = 3, so key 10.
            switch (loop % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 56;
                    break;
            }
            // XOR with the same key undoes itself, so the method is its own inverse.
            stringArray[loop] = (char) (stringArray[loop] ^ key);
            loop++;
        }
        return new String(stringArray);
    }
}
