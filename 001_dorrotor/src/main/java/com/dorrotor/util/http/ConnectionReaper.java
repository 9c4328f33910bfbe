package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reaper reads (and discards) data from a connection until the end of
 * the stream, then hands the connection back to the factory. A read error
 * marks the connection as not reusable.
 */
class ConnectionReaper extends Thread
{
    SocketConnection connection;
    InputStream      input;
    int              timeout;
    Watchdog         watchdog;

    private final HttpConnection owner;

    ConnectionReaper(HttpConnection owner,
                     SocketConnection connection, InputStream in,
                     int readTimeoutMillis)
    {
        this.owner      = owner;
        this.connection = connection;
        this.input      = in;
        this.timeout    = readTimeoutMillis;
    }

    // READ THROUGH (reuse the connection when done)
    public void start()
    {
        // install a watchdog that interrupts this thread after the timeout
        watchdog = new Watchdog(this);
        watchdog.start();

        super.start();
    }

    /**
     * Draining to end of stream leaves the connection with no unread response bytes, so the next
     * request on it starts clean.
     */
    public void run()
    {
        try {
            byte[] buf = new byte[4096];
            while (true) {
                int count = input.read(buf, 0, buf.length);
                if (count < 0) {
                    break; // EOF
                }
            }
        }
        catch (IOException e)
        {
            // A read error, including the watchdog interrupt on a stuck read, makes the connection
            // unfit for reuse.
            owner.keepAlive = false;
        }
        // Release happens on both paths, so the connection is always returned exactly once per
        // reaper.
        HttpConnection.factory.release(connection, owner.keepAlive);

        // Stops the watchdog so it does not interrupt this thread after it has finished.
        watchdog.interrupt();
    }

}
