/*
 * Holds one remote method invocation as public fields: target uri, method and type names, argument
 * values, call context and parameter types. It registers the type with SerializationRegistry under
 * a fixed remoting name with the final flag true, as MethodResponse does. Like the other classes
 * here, it reads MethodResponse.guard during registration, which runs MethodResponse's initializer
 * first if needed. It also carries a class-lookup helper and a five-key XOR transform.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class MethodCall extends com.dorrotor.janet.System.Object implements Serializable, IMethodCallMessage, IMethodMessage, IMessage, ISerializable, IInternalMessage, ISerializationRootObject {
    public String uri;
    public String methodName;
    public String typeName;
    /**
     * Argument values for the call, in the same order as methodSignature.
     */
    public Object[] args;
    /**
     * Per-call context object. Its constructor also registers it as the current thread's context.
     */
    public LogicalCallContext callContext;
    public Type[] methodSignature;
    static Class methodCallClass;

    // registers this type with the serializer
    static {
        String name = "System.Runtime.Remoting.Messaging.MethodCall";
        Class type = methodCallClass;
        // When guard is nonzero, methodCallClass is neither read fresh nor cached, so type stays
        // as it was, null on first load.
        if (MethodResponse.guard == 0) {
            if (type == null) {
                type = MethodCall.class;
                methodCallClass = type;
            } else {
                type = methodCallClass;
            }
        }
        // The true flag is shared only with MethodResponse among the classes here; both sink
        // classes pass false.
        SerializationRegistry.register(name, type, new String[][]{}, true);
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message.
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
            // The key repeats with period five: position 6 gives 6 % 5 = 1, so key 85.
            switch (loop % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 126;
                    break;
            }
            // Running the same call twice on a string returns the original, since XOR with the
            // same key cancels.
            stringArray[loop] = (char) (stringArray[loop] ^ key);
            loop++;
        }
        return new String(stringArray);
    }
}
