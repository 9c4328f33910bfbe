package com.dorrotor.janet.System.Runtime.Remoting.Activation;

import com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMethodCallMessage;

/**
 * Marker mirror of the .NET interface of an activation request; the activator's Activate takes it.
 */
public interface IConstructionCallMessage extends IMethodCallMessage {
}
