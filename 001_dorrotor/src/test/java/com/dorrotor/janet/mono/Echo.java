package com.dorrotor.janet.mono;

/** The Java object served to the Mono client under the .NET type name of the peer's Echo. */
public class Echo {
    public String greet(String s) {
        return "Hello " + s;
    }

    public int add(int a, int b) {
        return a + b;
    }

    public double half(double d) {
        return d / 2;
    }

    /**
     * Builds a new array and leaves the argument unchanged: {1, 2, 3} gives {3, 2, 1}.
     */
    public int[] reverse(int[] a) {
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[a.length - 1 - i];
        return r;
    }

    public Item bump(Item i) {
        Item r = new Item();
        r.name = i.name + "!";
        r.count = i.count + 1;
        return r;
    }

    public Counter newCounter(int start) {
        return new Counter(start);
    }

    /**
     * The exception must reach the remote caller as a fault carrying this message.
     */
    public void fail(String message) {
        throw new IllegalStateException(message);
    }
}
