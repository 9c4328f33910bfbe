package com.dorrotor.janet.mono;

/** The interface a DynamicRemoteProxy gives to the Mono peer's Counter. */
public interface ICounter {
    /**
     * Same name and signature as Counter.next, so a call through this interface reaches that
     * method on the peer.
     */
    int next();
}
