package com.dorrotor.janet.System.Runtime.Remoting.Activation;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET activator that heads the activation chain of a ConstructionCall.
 */
public class ContextLevelActivator extends com.dorrotor.janet.System.Object implements java.io.Serializable {
    /**
     * Typed as Object so that any next activator in the chain can be held, such as a
     * ConstructionLevelActivator.
     */
    public java.lang.Object m_NextActivator;

    static {
        SerializationRegistry.register("System.Runtime.Remoting.Activation.ContextLevelActivator", ContextLevelActivator.class,
            new String[][]{{"m_NextActivator", "m_NextActivator"}}, false);
    }
}
