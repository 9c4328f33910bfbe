package com.dorrotor.janet.remoting;

/** A Java object served to remote callers. */
public class Counter {
    int total;

    public int add(String label, int n, double factor, int[] more) {
        // On a fresh object, add("abc", 3, 2.0, {4, 5}) gives (int) 6.0 + 3 + 4 + 5 = 18; later
        // calls keep adding to total.
        total += (int) (n * factor) + label.length();
        for (int i = 0; i < more.length; i++) total += more[i];
        return total;
    }

    /**
     * Calls back into the caller's Adder and adds one to its result.
     */
    public int relay(AdderProxy adder, int x) throws com.dorrotor.janet.RemoteException {
        return adder.add(x) + 1;
    }

    /**
     * Always throws, so the caller receives the message as a fault.
     */
    public int fail(String message) {
        throw new IllegalStateException(message);
    }
}
