package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;

import java.io.InputStream;
import java.io.OutputStream;

/** 
 * Represents the a single handler in a pipeline of handlers.
 * The caller is required to handle any errors that may occur.
 */
public interface ChannelHandler {
    /** 
     * Should provide the method to push some data to an OutputStream.
     * @param stream the stream to write to.
     */
    public abstract void writeTo(OutputStream stream, ChannelConfig context)
        throws RemoteException;
    
    /** 
     * Should provide the method to read some data from an InputStream.
     * @param stream the stream to read from.
     */
    public abstract void readFrom(InputStream stream, ChannelConfig context)
        throws Exception;
    
    /** Should return the next encoder. */
    public abstract ChannelHandler getNext();

    default void readRequest(InputStream stream, ChannelConfig context) throws Exception { readFrom(stream, context); }

    default void writeResponse(OutputStream stream, ChannelConfig context) throws RemoteException { writeTo(stream, context); }

    default ChannelHandler createConnectionHandler() { return getNext(); }
}
