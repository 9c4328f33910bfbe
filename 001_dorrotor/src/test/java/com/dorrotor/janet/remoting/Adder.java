package com.dorrotor.janet.remoting;

/** A Java object passed by reference to a served object, which calls it back. */
public class Adder {
    /**
     * Counts invocations, so the test can check that the callback ran exactly once.
     */
    int calls;

    public int add(int x) {
        calls++;
        return x + 100;
    }
}
