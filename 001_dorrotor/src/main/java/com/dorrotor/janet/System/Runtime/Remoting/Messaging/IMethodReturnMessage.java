package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

/**
 * Marker mirror of the .NET interface of the same name.
 */
public interface IMethodReturnMessage extends IMethodMessage {
}
