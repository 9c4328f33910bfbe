package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.IConstructionCallMessage;
import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET activation request: a method call to ".ctor" with the activator chain.
 */
public class ConstructionCall extends MethodCall implements IConstructionCallMessage {
    public String _activationTypeName;
    /**
     * Holds the head of the activator chain, such as a ContextLevelActivator.
     */
    public java.lang.Object _activator;
    public ArrayList _contextProperties;
    public java.lang.Object _activationType;
    public java.lang.Object[] _callSiteActivationAttributes;
    public java.lang.Object[] _genericArguments;

    /** Members under the names a .NET peer serializes them with. */
    static {
        // The first six pairs fill fields inherited from MethodCall. The rest fill the activation
        // fields declared here. Each .NET name must stay exactly as written here, double
        // underscores included.
        SerializationRegistry.register("System.Runtime.Remoting.Messaging.ConstructionCall", ConstructionCall.class,
            new String[][]{{"__Uri", "uri"}, {"__MethodName", "methodName"}, {"__MethodSignature", "methodSignature"},
            {"__TypeName", "typeName"}, {"__Args", "args"}, {"__CallContext", "callContext"},
            {"__CallSiteActivationAttributes", "_callSiteActivationAttributes"}, {"__ActivationType", "_activationType"},
            {"__ContextProperties", "_contextProperties"}, {"__Activator", "_activator"},
            {"__ActivationTypeName", "_activationTypeName"}, {"__GenericArguments", "_genericArguments"}}, false);
    }
}
