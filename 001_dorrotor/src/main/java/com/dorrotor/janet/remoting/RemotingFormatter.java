package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.channels.ChannelHandler;
import com.dorrotor.janet.channels.ChannelHeaders;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.util.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;

public class RemotingFormatter implements ChannelHandler {

    Formatter formatter;

    /**
     * Return a new instance of the class
     *
     * @return The object
     */
    public com.dorrotor.janet.channels.ChannelHandler getNext() {
        // Returns a fresh handler each time, so the formatter field is never shared between
        // requests.
        return new RemotingFormatter();
    }

    /**
     * Read the message from the channel
     *
     * @param channel   The channel.
     * @param cfg       The configuration for the connection
     * @exception java.lang.Exception
     */
    public void readFrom(InputStream channel,
                         com.dorrotor.janet.channels.ChannelConfig cfg)
            throws java.lang.Exception {
        // readFrom must run before writeTo on the same instance, since writeTo uses the formatter
        // chosen here and then clears it.
        formatter = FormatterFactory.create(cfg.getEncoding());
        MethodMessage message = null;
        try {
            message = formatter.deserialize(channel, cfg, null);
            MessageDispatcher.dispatch(message, cfg);
            formatter.serialize(message, cfg);
        }
        catch (Throwable e) {
            // The message is logged and the exception is sent back as the response
            String exceptionMsg = "J-Integra for .NET server threw an Exception: "
                    + e.getClass().getName() + " " + e.getMessage();

            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL, exceptionMsg);
            }

            // ensure we return a response
            if (message == null) {
                // the request could not be read
                formatter.serializeException(e, null, null);
            } else {
                formatter.serializeException(e, message.getMethod(), message.getCorrelationId());
            }
        } finally {
            // Cleared whether dispatch succeeded or failed, so the call context does not carry
            // into a later request.
            LogicalCallContext.clearLogicalCallContext();
        }
        // Runs after either a normal or an exception response, recording the response length
        // in cfg.
        cfg.setResponseLength(formatter.getLength());
    }

    /**
     * Write the result
     *
     * @param channel The output stream to write to.
     * @exception RemoteException
     */
    public void writeTo(OutputStream channel,
                        com.dorrotor.janet.channels.ChannelConfig cfg)
            throws RemoteException {
        ChannelHeaders.writeRequestHeader(channel, cfg);
        formatter.setOutput(channel);
        // A second writeTo without a new readFrom fails on the null formatter.
        formatter = null;
    }
}
