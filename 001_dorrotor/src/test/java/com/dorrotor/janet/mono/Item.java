package com.dorrotor.janet.mono;

/** Passed by value between the tests and the Mono peer, as the peer's [Serializable] Item. */
public class Item implements java.io.Serializable {
    /**
     * Public fields carried by value: CONFIG maps Item with PassByReference false.
     */
    public String name;
    public int count;
}
