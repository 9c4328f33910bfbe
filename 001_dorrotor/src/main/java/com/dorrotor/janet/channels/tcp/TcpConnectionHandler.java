/*
 * Serves one accepted TCP socket as a Runnable: run() reads successive request headers into one
 * ChannelSettings and hands the streams to a ChannelListener, input first and then output, until
 * the settings report closed. When a request's context is a SecureConnection, the raw streams are
 * swapped for the session's encrypting and decrypting wrappers, with an optional handshake, and
 * swapped back afterward. Any Throwable ends the loop, and the finally block closes the socket. A
 * static Class, loaded by name and cached, serves as a lock that the constructor and setSocket
 * briefly acquire.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelListener;
import com.dorrotor.janet.channels.ChannelProtocol;
import com.dorrotor.janet.channels.ChannelSettings;
import com.dorrotor.janet.channels.secureremoting.DecryptInputStream;
import com.dorrotor.janet.channels.secureremoting.EncryptOutputStream;
import com.dorrotor.janet.channels.secureremoting.SecureConnection;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;
import com.dorrotor.util.logging.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpConnectionHandler implements Runnable
{
    int counter;
    ChannelListener processor;
    private Socket socket;
    /**
     * Loaded by name on first use and reused afterwards by every instance.
     */
    static Class handlerClass;

    /**
     * Leaves socket null, so setSocket must be called before run.
     */
    public TcpConnectionHandler(ChannelListener proc)
    {
        super();
        processor = proc;
    }


    public TcpConnectionHandler(Socket sock, ChannelListener proc)
    {
        super();
        socket = sock;
        processor = proc;
        // The empty synchronized block below waits until no other thread holds this Class's
        // monitor; socket and processor are already set at that point.
        Class lock = handlerClass;
        if (lock == null)
        {
            lock = loadClass(decryptString(""));
            handlerClass = lock;
        }
        // acquire and release the class lock
        synchronized (lock)
        {
        }
    }

    public void setSocket(Socket sock)
    {
        Class lock = handlerClass;
        if (lock == null)
        {
            lock = loadClass(decryptString(""));
            handlerClass = lock;
        }
        // acquire and release the class lock
        synchronized (lock)
        {
        }
        // The socket is assigned only after the lock has been taken and released.
        socket = sock;
    }

    public void run() {


    try
    {
        // Disables Nagle's algorithm so small replies go out without waiting to be batched.
        socket.setTcpNoDelay(true);

        ChannelSettings settings = new ChannelSettings();

        InputStream input = new DataInputStream(socket.getInputStream());
        OutputStream output = new DataOutputStream(socket.getOutputStream());
        settings.setHost(decryptString(""));

        // Each pass handles one request, and settings carries over between passes; the loop ends
        // only when settings reports closed or an exception escapes.
        while (!settings.isClosed()) {
            if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL)) { Log.log(Log.VERBOSE, Log.LOG_ALL, decryptString("") + socket.getInetAddress().toString()); }
            // Parses the next request header from the plain stream into settings, which then
            // supplies the context, the decrypt limit and the handshake flag used below.
            ChannelProtocol.readRequest(input, settings);

            ChannelContext context = settings.getContext();
            if (context instanceof SecureConnection)
            {
                // secure connection, in which case we hold the streams temporarily to
                // encrypt/decrypt everything
                SecureConnection connection = (SecureConnection) context;
                SecureRemotingChannel session = connection.getSession();

                // assign the streams
                session.attachStreams(output, input);

                // instantiate intermediate streams
                input = session.getInputStream();
                // From here both local variables point at the session's wrappers, so the listener
                // reads and writes through them.
                output = session.getOutputStream();

                // we know how many bytes to pull out
                ((DecryptInputStream) input).setLimit(settings.getPort());

                // perform the handshake if necessary
                if (connection.getTimeout() == 1)
                {
                    // stream our special connection handshake
                    session.sendHandshake();

                    // and attempt to read in the endpoint here...
                    ChannelProtocol.readRequest(((DecryptInputStream) input).getStream(), settings);
                }

                // now access the processor, which ends up reading our encrypted messages
                processor.handleInput(input, settings);
                processor.handleOutput(output, settings);

                // put back in the old stream pointers
                input = ((DecryptInputStream) input).getStream();
                // Restoring the raw streams matters because the next pass reads its header from
                // input; the casts require the session's streams to be these types, or the
                // ClassCastException is caught below and the connection closes.
                output = ((EncryptOutputStream) output).getStream();
            }
            else
            {
                // Plain connections pass the raw data streams straight to the listener, input
                // first, then output.
                processor.handleInput(input, settings);
                processor.handleOutput(output, settings);
            }
        }
    }
    catch (Throwable e)
    {
        // Catching Throwable means errors as well as exceptions end only this connection, and run
        // returns normally after logging.
        if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) { Log.log(Log.ERROR, Log.LOG_ALL, decryptString("") + socket.getInetAddress().toString() + decryptString("") + e.toString()); }
    }
    finally
    {
        // make sure we close out the socket...
        String address = decryptString("");
        // get the socket level address, and then close it
        try
        {
            // The address is read before close so the closing log line can name the peer.
            address = socket.getInetAddress().toString();
            socket.close();
        }
        catch (IOException e)
        {
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) { Log.log(Log.ERROR, Log.LOG_ALL, decryptString("") + socket.getInetAddress().toString() + decryptString("") + e.toString()); }
        }
        if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL)) { Log.log(Log.VERBOSE, Log.LOG_ALL, decryptString("") + address); }
    }
  }

         /**
          * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so
          * callers need no throws clause.
          */
         static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * XORs each character with a key chosen by its index modulo 5; for index 7, 7 % 5 = 2 selects
     * 39. Applying it twice returns the input, since XOR is its own inverse.
     */
    private static String decryptString(String s2) {
    char ac[] = s2.toCharArray();
    int length = ac.length;
    int i = 0;
    // the first character is always decoded, even for an empty string
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 21;
          break;
        case 1:
          key = 67;
          break;
        case 2:
          key = 39;
          break;
        case 3:
          key = 111;
          break;
        default:
          key = 110;
          break;
      }
      ac[i] = (char) (ac[i] ^ key);
      i++;
    } while (i < length);
    return new String(ac);
  }
}
