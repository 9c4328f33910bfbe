package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET answer to a ConstructionCall; retVal holds the new object's reference.
 */
public class ConstructionResponse extends MethodResponse {
    /** Members under the names a .NET peer serializes them with. */
    static {
        // The class declares no fields, so every pair fills a MethodResponse field. __Return goes
        // to retVal, which holds the new object's reference.
        SerializationRegistry.register("System.Runtime.Remoting.Messaging.ConstructionResponse", ConstructionResponse.class,
            new String[][]{{"__TypeName", "typeName"}, {"__MethodName", "methodName"}, {"__MethodSignature", "methodSignature"},
            {"__Uri", "uri"}, {"__Return", "retVal"}, {"__OutArgs", "outArgs"}, {"__CallContext", "callContext"}}, false);
    }
}
