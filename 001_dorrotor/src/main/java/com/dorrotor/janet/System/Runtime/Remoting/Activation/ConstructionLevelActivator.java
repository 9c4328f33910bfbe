package com.dorrotor.janet.System.Runtime.Remoting.Activation;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET activator at the end of the activation chain; it has no fields.
 */
public class ConstructionLevelActivator extends com.dorrotor.janet.System.Object implements java.io.Serializable {
    static {
        // An empty member table, matching a class that declares no fields.
        SerializationRegistry.register("System.Runtime.Remoting.Activation.ConstructionLevelActivator", ConstructionLevelActivator.class,
            new String[0][], false);
    }
}
