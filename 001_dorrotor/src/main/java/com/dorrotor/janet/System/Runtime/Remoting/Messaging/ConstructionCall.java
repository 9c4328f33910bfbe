package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.IConstructionCallMessage;
import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET activation request: a method call to ".ctor" with the activator chain.
 */
public class ConstructionCall extends MethodCall implements IConstructionCallMessage {
    public String _activationTypeName;
    public java.lang.Object _activator;
    public ArrayList _contextProperties;

    static {
        SerializationRegistry.registerTypeSimple("System.Runtime.Remoting.Messaging.ConstructionCall", ConstructionCall.class, false);
    }
}
