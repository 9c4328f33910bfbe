package com.dorrotor.janet.mono;

/** Returned by reference from the Java Echo, as the Mono peer's Counter. */
public class Counter {
    int value;

    public Counter() {
    }

    public Counter(int start) {
        value = start;
    }

    /**
     * Pre-increment: Counter(9) returns 10, then 11, as the tests expect.
     */
    public int next() {
        return ++value;
    }
}
