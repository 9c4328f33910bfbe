/*
 * Serves a single client socket: each pass of the loop reads a request header into one shared
 * ChannelConfig, has the dispatcher read the request and write the response, and repeats until
 * that config reports closed. When the header names a SecureChannel, the session's decrypting and
 * encrypting streams wrap the plain socket streams for that one request, and for key size 1 the
 * session keys are sent and a second header is read before the encrypted body. Any Throwable ends
 * the loop, and the socket is always closed in the finally block.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelHandler;
import com.dorrotor.janet.channels.ChannelHeaders;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.EncryptingOutputStream;
import com.dorrotor.janet.channels.secureremoting.SecureChannel;
import com.dorrotor.janet.channels.secureremoting.SecureSession2;
import com.dorrotor.util.logging.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A server-side connection which waits for requests on a socket and
 * processes them when received.
 */
public class ServerConnection implements Runnable
{
    /**
     * Must be set, by constructor or setSocket, before run, since run uses it right away.
     */
    private Socket          socket;
    /* package */ int       state;
    /* package */ ChannelHandler   dispatcher;
    
    /**
     * Leaves socket null; setSocket has to be called before run.
     */
    public ServerConnection(ChannelHandler rs)
    {
       dispatcher = rs;
    }
    
    public ServerConnection(Socket s, ChannelHandler rs)
    {
        socket     = s;

        dispatcher = rs;
        
        synchronized (ServerConnection.class)
        {
        }
    }
    
    public void setSocket(Socket s)
    {
        synchronized (ServerConnection.class)
        {
        }
        socket = s;
    }
    
    public void run()
    {
        try
        {
            // Disables Nagle batching so small request and response frames go out at once.
            socket.setTcpNoDelay(true);
            // One config object is reused for every request on this connection and refilled by
            // each readRequestHeader call.
            ChannelConfig hdrs = new ChannelConfig();
            InputStream input  = new DataInputStream(socket.getInputStream());
            OutputStream output = new DataOutputStream(socket.getOutputStream());
            hdrs.setMethodName(ChannelConfig.PROTOCOL_TCP);
            while (!hdrs.isClosed())
            {
                if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
                {
                    Log.log(Log.VERBOSE, Log.LOG_ALL, new StringBuffer().append("Server connection received on: ").append(socket.getInetAddress().toString()).toString());
                }
                // Reads from whatever input is current; after a secure request it is the plain
                // socket stream again.
                ChannelHeaders.readRequestHeader(input, hdrs);
                ChannelBase obj = hdrs.getChannel();
                if (obj instanceof SecureChannel)
                {
                    SecureChannel ch = (SecureChannel)obj;
                    SecureSession2 sessionKey = ch.getSessionKey();
                    // Wraps the current streams, which are the plain socket streams because of the
                    // fallback at the end of the previous secure pass.
                    sessionKey.initStreams(output, input);
                    input = sessionKey.getInputStream();
                    output = sessionKey.getOutputStream();
                    ((DecryptingInputStream)input).setLimit(hdrs.getContentLength());
                    // Key size 1 means the key exchange happens within this request: keys are sent
                    // first, then the real request header follows.
                    if (ch.getKeySize() == 1)
                    {
                        // Goes out unencrypted on the raw output that initStreams just stored.
                        sessionKey.sendKeys();
                        // The follow-up header is read from the unwrapped stream because it
                        // arrives in plain form, before the encrypted body.
                        ChannelHeaders.readRequestHeader(((DecryptingInputStream)input).getInputStream(), hdrs);
                        ((DecryptingInputStream)input).setLimit(hdrs.getContentLength());
                    }
                    // The dispatcher reads only up to the decrypted content length set just above.
                    this.dispatcher.readRequest(input, hdrs);
                    this.dispatcher.writeResponse(output, hdrs);
                    // fall back to the plain socket streams for the next request
                    input = ((DecryptingInputStream)input).getInputStream();
                    output = ((EncryptingOutputStream)output).getOutputStream();
                }
                else
                {
                    // Plain requests use the socket streams directly.
                    this.dispatcher.readRequest(input, hdrs);
                    this.dispatcher.writeResponse(output, hdrs);
                }
            }
        }
        catch (Throwable t)
        {
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
            {
                Log.log(Log.ERROR, Log.LOG_ALL, new StringBuffer().append("Server connection ").append(socket.getInetAddress().toString()).append(" threw exception: ").append(t.toString()).toString());
            }
        }
        finally
        {
            // Captured before close so the final log line can still name the peer.
            String addr = "unknown";
            try
            {
                addr = socket.getInetAddress().toString();
                socket.close();
            }
            catch (IOException e)
            {
                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                {
                    Log.log(Log.ERROR, Log.LOG_ALL, new StringBuffer().append("Server connection ").append(socket.getInetAddress().toString()).append(" failed to close: ").append(e.toString()).toString());
                }
            }
            if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
            {
                Log.log(Log.VERBOSE, Log.LOG_ALL, new StringBuffer().append("Server connection closed on: ").append(addr).toString());
            }
        }
    }
}
