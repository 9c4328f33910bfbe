package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;

import java.util.Hashtable;

/**
 * Holds the one instance of each class served as a singleton; it is made on first use.
 */
public class SingletonManager {
    static Hashtable instances = new Hashtable();

    /**
     * Synchronized so two first calls for one class cannot both construct it. Each class name
     * keeps one instance for the life of the process.
     */
    public static synchronized Object getInstance(String className) throws RemoteException {
        Object o = instances.get(className);
        if (o == null) {
            try {
                // Needs a no-argument constructor. On failure nothing is stored, so the next call
                // tries again.
                o = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RemoteException("Could not create singleton " + className + ": " + e);
            }
            instances.put(className, o);
        }
        return o;
    }
}
