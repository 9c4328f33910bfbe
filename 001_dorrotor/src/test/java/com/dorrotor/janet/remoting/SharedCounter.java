package com.dorrotor.janet.remoting;

/** Counter served as a singleton; it also has an event. */
public class SharedCounter extends Counter {
    /**
     * fire calls listeners in the order they were added; remove takes out the first equal entry.
     */
    java.util.Vector listeners = new java.util.Vector();

    public void addChanged(Changed l) {
        listeners.add(l);
    }

    public void removeChanged(Changed l) {
        listeners.remove(l);
    }

    public void fire(int value) {
        for (int i = 0; i < listeners.size(); i++) ((Changed) listeners.get(i)).changed(value);
    }
}
