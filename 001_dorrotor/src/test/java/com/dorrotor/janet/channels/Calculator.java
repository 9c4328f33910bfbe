package com.dorrotor.janet.channels;

/** Served over the loopback channel by SecureCallTest. */
public class Calculator {
    /**
     * Names and argument types must match what SecureCallTest.CalculatorProxy sends.
     */
    public int add(int a, int b) { return a + b; }

    public String echo(String s) { return "echo " + s; }
}
