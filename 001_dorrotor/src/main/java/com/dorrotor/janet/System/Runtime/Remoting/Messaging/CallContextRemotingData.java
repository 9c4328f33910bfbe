package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET remoting data that a .NET peer puts in a call context: the logical call id.
 */
public class CallContextRemotingData extends com.dorrotor.janet.System.Object implements java.io.Serializable {
    public String _logicalCallID;

    static {
        // The field keeps the .NET member name, so the pair repeats it. A rename needs both names
        // changed.
        SerializationRegistry.register("System.Runtime.Remoting.Messaging.CallContextRemotingData", CallContextRemotingData.class,
            new String[][]{{"_logicalCallID", "_logicalCallID"}}, false);
    }
}
