package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET answer to a ConstructionCall; retVal holds the new object's reference.
 */
public class ConstructionResponse extends MethodResponse {
    static {
        SerializationRegistry.registerTypeSimple("System.Runtime.Remoting.Messaging.ConstructionResponse", ConstructionResponse.class, false);
    }
}
