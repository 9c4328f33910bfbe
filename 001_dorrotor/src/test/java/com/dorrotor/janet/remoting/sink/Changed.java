package com.dorrotor.janet.remoting.sink;

import java.util.Vector;

/** The caller's event sink, named after the listener it stands for. */
public class Changed {
    /**
     * Values are stored in order of arrival; the delegate test expects exactly one.
     */
    public Vector received = new Vector();

    public void onChanged(int value) {
        received.add(new Integer(value));
    }
}
