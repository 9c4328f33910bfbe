package com.dorrotor.janet.remoting;

/** A Java listener interface of a served object's event. */
public interface Changed {
    /**
     * SharedCounter calls this on each listener; the caller's delegate is registered under this
     * interface's name.
     */
    void changed(int value);
}
