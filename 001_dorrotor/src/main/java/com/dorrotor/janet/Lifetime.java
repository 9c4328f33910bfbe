package com.dorrotor.janet;

import com.dorrotor.janet.remoting.LeaseValidator;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Maintains a set of references to local objects that represent .NET remote objects.  This
 * class is used for managing periodic lease renewals.
 * <P>
 * This class is included in J-Integra for .NET to support .NET features and is not
 * typically needed by Java programmers.
 * </P>
 */
public class Lifetime
{
    /**
     * Only the keys are used, each mapped to an empty string. Weak keys let an object drop out
     * once nothing else refers to it, so registration never keeps an object alive.
     */
    WeakHashMap leases = new WeakHashMap();

    /**
     * Constructs a new Lifetime.
     */
    public Lifetime()
    {
    }

    /**
     * Renews the lease on a remote .NET object.  This allows the remote .NET object to stay alive
     * as long as the local Java object is alive.
     *
     * @param o
     *        a local object which represents a remote object in .NET
     */
    public void renewLease(Object o)
    {
        // The label passed along only names the object; the array forms add its index.
        LeaseValidator.renewLease(o, "Local Object");
    }

    /**
     * Renews the leases on a set of remote .NET objects.  This allows the remote .NET objects to stay
     * alive as long as the local Java objects are alive.
     *
     * @param objects
     *        an array of local objects which represent remote objects in .NET
     */
    public void renewLeases(Object[] objects)
    {
        // A null array throws NullPointerException; an empty array renews nothing.
        for (int i = 0; i < objects.length; )
        {
            LeaseValidator.renewLease(objects[i], "Local Object["+i+"]");
            i++;
        }
    }

    /**
     * Registers an interest in the lease for remote .NET object.  We will periodically renew
     * all of our registered leases.
     *
     * @param o
     *        a local object which represents a remote object in .NET
     */
    public void registerLease(Object o)
    {
        // Registering the same object twice keeps a single entry.
        leases.put(o, "");
    }

    /**
     * Registers an interest in the lease for remote .NET objects.  We will periodically renew
     * all of our registered leases.
     *
     * @param objects
     *        an array of local objects which represent a remote object in .NET
     */
    public void registerLeases(Object[] objects)
    {
        for (int i = 0; i < objects.length; i++)
        {
            leases.put(objects[i], "");
        }
    }

    /**
     * Unregisters an interest in the lease for remote .NET object.  We will no longer
     * renew the registered leases.
     *
     * @param o
     *        a local object which represents a remote object in .NET
     */
    public void unregisterLease(Object o)
    {
        // Removing an object that was never registered does nothing.
        leases.remove(o);
    }

    /**
     * Unregisters an interest in the lease for remote .NET objects.  We will no longer
     * renew the registered leases.
     *
     * @param objects
     *        an array of local objects which represent a remote object in .NET
     */
    public void unregisterLeases(Object[] objects)
    {
        for (int i = 0; i < objects.length; i++)
        {
            leases.remove(objects[i]);
        }
    }

    /**
     * Renews the leases on all registered remote .NET objects.  This allows the remote .NET objects to stay
     * alive.
     */
    public void renewAllRegisteredLeases()
    {
        // The key set is live, so entries may vanish between calls; a register or unregister
        // running at the same time can break the iteration, since nothing here is synchronized.
        for (Iterator i = leases.keySet().iterator(); i.hasNext();)
        {
            LeaseValidator.renewLease(i.next(), "Local Object");
        }
    }
}
