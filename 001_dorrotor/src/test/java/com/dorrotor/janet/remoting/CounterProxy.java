package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;

/** A client proxy in the shape GenJava generates. */
public class CounterProxy extends RemoteProxy {
    static public final String __janetAssemblyName = "Counters";

    public CounterProxy(ObjRef o) throws RemoteException {
        super(o);
    }

    /**
     * Asks for the served object by type name; "Counters" matches the AssemblyName in the server
     * map.
     */
    public CounterProxy(String typeName) throws RemoteException {
        super(typeName, "Counters", new int[0], new Object[0], new String[0]);
    }

    public int add(String label, int n, double factor, int[] more) throws RemoteException {
        int[] __retVal = new int[1];
        // One type code and one type name per argument, plus one for the return holder last; all
        // three arrays must stay the same length.
        invokeMethod("add", new int[]{9, 3, 6, 0x103, 0x3003}, new Object[]{label, new Integer(n), new Double(factor), more, __retVal},
            new String[]{"System.String", "System.Int32", "System.Double", "System.Int32[]", "System.Int32"});
        return __retVal[0];
    }

    public int relay(Adder adder, int x) throws RemoteException {
        int[] __retVal = new int[1];
        // The Adder goes out under its proxy's class name, and Counter.relay receives it as an
        // AdderProxy.
        invokeMethod("relay", new int[]{11, 3, 0x3003}, new Object[]{adder, new Integer(x), __retVal},
            new String[]{AdderProxy.class.getName(), "System.Int32", "System.Int32"});
        return __retVal[0];
    }

    /**
     * The method name selects adding or removing the delegate. The holder names the listener type,
     * its target and the method to call.
     */
    public void subscribe(String method, com.dorrotor.janet.System.DelegateSerializationHolder h) throws RemoteException {
        // A void method still passes a one-element holder in the return slot.
        invokeMethod(method, new int[]{10, 0x300C}, new Object[]{h, new Object[1]}, new String[]{"System.DelegateSerializationHolder", "System.Void"});
    }

    public void fire(int value) throws RemoteException {
        invokeMethod("fire", new int[]{3, 0x300C}, new Object[]{new Integer(value), new Object[1]}, new String[]{"System.Int32", "System.Void"});
    }

    public int fail(String message) throws RemoteException {
        int[] __retVal = new int[1];
        invokeMethod("fail", new int[]{9, 0x3003}, new Object[]{message, __retVal}, new String[]{"System.String", "System.Int32"});
        return __retVal[0];
    }
}
