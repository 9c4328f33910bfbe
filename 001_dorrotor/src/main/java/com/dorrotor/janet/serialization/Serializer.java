/*
 * Contract for turning a value into its serialized form and back within a given namespace.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;

public interface Serializer
{
  public abstract Object serialize(Object value, String ns)
    throws RemoteException;

  public abstract Object deserialize(Object keyString, String ns)
    throws RemoteException;
}
