package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;

import java.util.Hashtable;

/**
 * Holds the server's secure sessions by transaction id. A session unused for IDLE_LIMIT_MS is
 * dropped by the reaper thread that start() runs.
 */
public class SessionKeyFactory implements Runnable
{
    /**
     * 10 * 60 * 1000 = 600000 ms, that is ten minutes.
     */
    public static final long IDLE_LIMIT_MS = 10 * 60 * 1000L;

    private static final long CHECK_INTERVAL_MS = 60 * 1000L;

    private static Hashtable sessions = new Hashtable();

    private static Thread reaper = null;

    /**
     * Returns the session of the transaction, creating it with the given algorithm ("des" or
     * "3des") on the first call for that id.
     */
    public static synchronized SecureSession2 createSessionKey(String transactionId, String algorithm)
        throws RemoteException
    {
        SecureSession2 session = (SecureSession2) sessions.get(transactionId);
        // The check and the put happen under the class lock, so concurrent first calls for one id
        // share one session. The algorithm of any later call for that id is ignored.
        if (session == null)
        {
            session = new SecureSession2(algorithm);
            sessions.put(transactionId, session);
        }
        return session;
    }

    /** Returns null when no session is held for the id. */
    public static SecureSession2 fromEncryptedKey(String transactionId)
    {
        return (SecureSession2) sessions.get(transactionId);
    }

    public static synchronized void start()
    {
        // A second start while a reaper exists does nothing.
        if (reaper != null)
            return;
        reaper = new Thread(new SessionKeyFactory(), "SecureRemoting session reaper");
        reaper.setDaemon(true);
        reaper.start();
    }

    public static void initialize()
    {
        start();
    }

    public static synchronized void stop()
    {
        if (reaper != null)
            reaper.interrupt();
        reaper = null;
        // Stopping also drops every held session; a later start runs a new reaper.
        sessions.clear();
    }

    /** Drops the sessions last used before the given time. */
    static synchronized void removeIdle(long usedBefore)
    {
        sessions.values().removeIf(s -> ((SecureSession2) s).getLastUsed() < usedBefore);
    }

    public void run()
    {
        try
        {
            while (!Thread.currentThread().isInterrupted())
            {
                // The reaper sleeps before it checks, so an idle session lasts between 10 and 11
                // minutes before it is dropped.
                Thread.sleep(CHECK_INTERVAL_MS);
                removeIdle(System.currentTimeMillis() - IDLE_LIMIT_MS);
            }
        }
        catch (InterruptedException e)
        {
            // stopped
        }
    }
}
