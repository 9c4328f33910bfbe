package com.dorrotor.util.http;

import java.io.IOException;

/**
 * An interface for managing connections (i.e. create/reuse/release them).
 */
public interface ConnectionManager
{
    /**
     * Returns a connection to host and port, either newly opened or one kept from an earlier
     * release.
     */
    SocketConnection connect(String host, int port, boolean secure)
            throws IOException;

    /**
     * reuse false means the connection must not be handed out again.
     */
    void release(SocketConnection sc, boolean reuse);
}
