/*
 * Client-side lease that keeps a set of sponsors and an absolute expiry time on the
 * System.currentTimeMillis scale. Renew only ever pushes that expiry later. renewSponsors asks
 * each registered sponsor for a span and passes it back through Renew.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ISponsor;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.util.logging.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/** A object lifetime lease for the client side.
 *
 */

public class ClientLease implements ILease {
    /**
     * Used as a set: the keys are sponsors and every value is an empty string, so registering the
     * same sponsor twice keeps one entry. Access is guarded by this.
     */
    protected Hashtable sponsors = new Hashtable();
    /**
     * Starts at zero, so the first Renew always sets it.
     */
    protected long expireTime;

    public void Register(ISponsor obj) {
        synchronized (this) {
            sponsors.put(obj, "");
        }

        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Sponsor registered");
    }

    public TimeSpan Renew(TimeSpan span) {
        long newTime = System.currentTimeMillis() + span.ticks;

        // Example: at now=1000 with ticks 500, newTime is 1500. If expireTime is already 2000 it
        // stays, and the call reports 1000 remaining.
        if (expireTime < newTime) {
            // reset expire time
            expireTime = newTime;
        }
        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Leased renewed to " +
                    (expireTime - System.currentTimeMillis()));

        // Remaining time is measured again here, so it is negative if expireTime was already past
        // and the span did not move it.
        return new TimeSpan(expireTime - System.currentTimeMillis());
    }

    public void Register(ISponsor obj, TimeSpan span) {
        // The lease is extended before the sponsor is added, and Renew never shortens an existing
        // expiry.
        Renew(span);
        synchronized (this) {
            sponsors.put(obj, "");
        }
        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Sponsor registered");
    }

    public void Unregister(ISponsor obj) {
        synchronized (this) {
            sponsors.remove(obj);
        }

        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Sponsor unregistered");
    }

    public void renewSponsors() {
        Hashtable sCopy;

        synchronized (this) {
            // Iterating a copy taken under the lock lets a sponsor call Register or Unregister
            // from inside Renewal without disturbing the enumeration. The lock is also not held
            // during the sponsor calls.
            sCopy = (Hashtable) sponsors.clone();
        }
        for (Enumeration en = sCopy.keys(); en.hasMoreElements();) {
            ISponsor sponsor = (ISponsor) en.nextElement();
            TimeSpan span;

            try {
                span = sponsor.Renewal(this);
                if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
                    Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Sponsor renewed lease by " + span.ticks);
                Renew(span);
            } catch (Throwable th) {
                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    Log.log(Log.ERROR, Log.LOG_ALL, "Error renewing lease, " + th.getMessage());
            }
        }
    }
}
