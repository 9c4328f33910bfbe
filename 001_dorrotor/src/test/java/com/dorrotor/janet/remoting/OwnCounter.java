package com.dorrotor.janet.remoting;

/** Counter served under its own activation mode. */
public class OwnCounter extends Counter {
}
