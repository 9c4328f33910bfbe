package com.dorrotor.util.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps released keep-alive connections by "host:port" and hands them out again. A reused
 * connection is marked not active (not fresh) and has its use count raised.
 */
public class DefaultConnectionManager implements ConnectionManager
{
    private final Map idle = new HashMap();

    /** allowReuse false always opens a new connection. */
    public SocketConnection connect(String host, int port, boolean allowReuse) throws IOException
    {
        if (allowReuse) {
            // The map and every list in it are guarded by this lock. A new connection below is
            // opened outside it.
            synchronized (idle) {
                // Oldest first: release adds at the end and this removes from the front.
                LinkedList list = (LinkedList) idle.get(host + ":" + port);
                if (list != null && !list.isEmpty()) {
                    SocketConnection sc = (SocketConnection) list.removeFirst();
                    sc.active = false;
                    sc.useCount++;
                    // Records the time of hand-out. Nothing here checks the connection's age or
                    // whether the peer has closed it.
                    sc.timestamp = System.currentTimeMillis();
                    return sc;
                }
            }
        }
        SocketConnection sc = new SocketConnection(host, port);
        sc.timestamp = System.currentTimeMillis();
        return sc;
    }

    public void release(SocketConnection sc, boolean reuse)
    {
        // A connection with no socket is closed instead of pooled, so the pool never hands one
        // out.
        if (!reuse || sc.socket == null) {
            sc.close();
            return;
        }
        synchronized (idle) {
            String key = sc.host + ":" + sc.port;
            LinkedList list = (LinkedList) idle.get(key);
            if (list == null) {
                list = new LinkedList();
                idle.put(key, list);
            }
            list.addLast(sc);
        }
    }
}
