package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the lease of each object exported by reference and, on a daemon thread, drops the
 * objects whose lease ran out and whose sponsors did not renew it.
 */
public class LeaseValidator implements Runnable {
    static final long DEFAULT_LEASE_MILLIS = 5 * 60 * 1000L;
    static Thread thread;
    static long pollMillis;
    static Map leases = new IdentityHashMap();

    /** Starts the checking thread; later calls while it runs do nothing. */
    public static synchronized void start(int seconds) {
        if (thread != null) {
            return;
        }
        // Zero or negative seconds means 10 s; for example, 30 gives 30000 ms.
        pollMillis = (seconds > 0 ? seconds : 10) * 1000L;
        thread = new Thread(new LeaseValidator(), "LeaseValidator");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            // Clearing the field also ends run at its next loop check, because run compares the
            // current thread against it.
            thread = null;
        }
    }

    /** The lease of an exported object; the first call starts it with the configured lease time. */
    public static synchronized ClientLease getLease(Object o) {
        ClientLease lease = (ClientLease) leases.get(o);
        if (lease == null) {
            lease = new ClientLease();
            lease.Renew(new TimeSpan(leaseMillis(o, false)));
            leases.put(o, lease);
        }
        return lease;
    }

    public static synchronized long timeToExpiration(Object o) throws RemoteException {
        ClientLease lease = (ClientLease) leases.get(o);
        if (lease == null) {
            throw new RemoteException("No lease for " + o);
        }
        // The result is negative once the lease has run out.
        return lease.expireTime - System.currentTimeMillis();
    }

    /** Extends the lease of the object by its renew-on-call time. */
    public static void renewLease(Object o, String label) {
        getLease(o).Renew(new TimeSpan(leaseMillis(o, true)));
    }

    static long leaseMillis(Object o, boolean onCall) {
        CommonConfig config = CommonConfig.getConfig();
        ServerConfig sc = config == null ? null : config.getServerConfig(o.getClass().getName());
        if (sc == null) {
            return DEFAULT_LEASE_MILLIS;
        }
        long t = onCall ? sc.getRenewOnCallTime() : sc.getLeaseTime();
        int unit = onCall ? sc.getRenewOnCallUnit() : sc.getLeaseUnit();
        long[] factor = {1000L, 60000L, 3600000L, 86400000L};
        // Units 0 to 3 mean seconds, minutes, hours and days; any other unit counts as minutes.
        // For example, time 5 with unit 1 gives 300000 ms.
        return t * factor[unit >= 0 && unit < factor.length ? unit : 1];
    }

    public void run() {
        // The loop runs only while this is the registered thread, so an old thread ends after a
        // stop followed by a new start.
        while (Thread.currentThread() == thread) {
            try {
                Thread.sleep(pollMillis);
            } catch (InterruptedException e) {
                return;
            }
            Object[] expired;
            // Expired keys are collected under the lock. The sponsors are then called outside it,
            // so their renewal does not block getLease and renewLease.
            synchronized (LeaseValidator.class) {
                java.util.Vector v = new java.util.Vector();
                for (Iterator i = leases.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    if (((ClientLease) e.getValue()).expireTime < System.currentTimeMillis()) {
                        v.add(e.getKey());
                    }
                }
                expired = v.toArray();
            }
            for (int i = 0; i < expired.length; i++) {
                // If the lease was dropped meanwhile, getLease makes a fresh one, and that lease
                // is not yet expired.
                ClientLease lease = getLease(expired[i]);
                lease.renewSponsors();
                // This check runs again because a sponsor may have extended the lease.
                if (lease.expireTime < System.currentTimeMillis()) {
                    synchronized (LeaseValidator.class) {
                        leases.remove(expired[i]);
                    }
                    ObjRef.unexportObject(expired[i]);
                }
            }
        }
    }
}
