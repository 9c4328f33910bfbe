/*
 * Opens a TCP socket to the given host and port in its constructor and wraps the socket's streams
 * in buffers. It then takes a sequential id from a static counter. close drops both streams and
 * closes the socket.
 */
package com.dorrotor.util.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Holds state about a socket connection: the original host/port target,
 * an active flag, a use count and a timestamp.
 */
public class SocketConnection
{
    public Socket socket;

    public String  host;
    public int     port;
    public boolean active    = true;
    public int     useCount  = 1;
    public long    timestamp;

    public InputStream  input;
    public OutputStream output;

    private int id;
    private static int  nextId    = 0;

    public SocketConnection(String host, int port)
                    throws IOException, UnknownHostException
    {
        this.host    = host;
        this.port    = port;
        this.socket  = new Socket(host, port);
        this.input   = new BufferedInputStream(socket.getInputStream());
        this.output  = new BufferedOutputStream(socket.getOutputStream());

        // Ids start at 0 and go up by one for each connection created.
        id = nextId++;
    }

    void close()
    {
        input  = null;
        output = null;
        if (socket != null) {
            try {
                // Errors from closing are ignored. Because socket is then set to null, a second
                // close call does nothing.
                socket.close();
            } catch (IOException e) {}
        }
        socket = null;
    }

    public String toString()
    {
        return host + ":" + port + "-" + id + "-" + useCount;
    }
}
