package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;

/** The served side's proxy for an Adder held by the caller. */
public class AdderProxy extends RemoteProxy {
    /**
     * Must match the AssemblyName that the configuration gives Adder.
     */
    static public final String __janetAssemblyName = "Counters";

    public AdderProxy(ObjRef o) throws RemoteException {
        super(o);
    }

    public int add(int x) throws RemoteException {
        int[] __retVal = new int[1];
        // The last type code and type name describe the return holder, which invokeMethod fills.
        invokeMethod("add", new int[]{3, 0x3003}, new Object[]{new Integer(x), __retVal}, new String[]{"System.Int32", "System.Int32"});
        return __retVal[0];
    }
}
