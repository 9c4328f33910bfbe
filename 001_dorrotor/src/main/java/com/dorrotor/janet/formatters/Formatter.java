/*
 * Contract for one wire format of MethodMessage calls. setOutput supplies the stream for serialize
 * and serializeException. deserialize reads a message back from a stream and is also given the
 * earlier request message. getLength reports the size of the last message built.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public interface Formatter
{

  public void serializeException(Throwable t, Method method, String faultActor) throws RemoteException;

  public void serialize(MethodMessage msg, ChannelConfig cfg) throws RemoteException;

  public MethodMessage deserialize(InputStream in, ChannelConfig cfg, MethodMessage request) throws RemoteException;

  public void setOutput(OutputStream out) throws RemoteException;

  /** The byte count of the message the last serialize call built. */
  public int getLength();

  public String getContentType();
}
