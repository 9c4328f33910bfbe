package com.dorrotor.janet.mono;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.remoting.ObjRef;

/** A client proxy of the Mono peer's Echo, in the shape GenJava generates. */
public class EchoProxy extends RemoteProxy {
    static public final String __janetAssemblyName = "peer";

    /**
     * The Java class name. Assembly "peer" ties it to the Mono peer's Echo.
     */
    static public final String __janetClassName = "com.dorrotor.janet.mono.Echo";

    public EchoProxy(ObjRef o) throws RemoteException {
        super(o);
    }

    public EchoProxy(String url, String format, boolean clientActivated) throws RemoteException {
        // No constructor arguments, so the flag, value and type name arrays are all empty.
        super(__janetClassName, __janetAssemblyName, url, format, clientActivated, new int[0], new Object[0], new String[0]);
    }

    public String greet(String s) throws RemoteException {
        // The one-element array receives the return value. Its RETURN flag and type name are the
        // last entries of the parallel arrays.
        String[] __retVal = new String[1];
        invokeMethod("greet", new int[]{STRING, RETURN | STRING}, new Object[]{s, __retVal}, new String[]{"System.String", "System.String"});
        return __retVal[0];
    }

    public int add(int a, int b) throws RemoteException {
        int[] __retVal = new int[1];
        invokeMethod("add", new int[]{INT, INT, RETURN | INT}, new Object[]{new Integer(a), new Integer(b), __retVal}, new String[]{"System.Int32", "System.Int32", "System.Int32"});
        return __retVal[0];
    }

    public double half(double d) throws RemoteException {
        double[] __retVal = new double[1];
        invokeMethod("half", new int[]{DOUBLE, RETURN | DOUBLE}, new Object[]{new Double(d), __retVal}, new String[]{"System.Double", "System.Double"});
        return __retVal[0];
    }

    public int[] reverse(int[] a) throws RemoteException {
        int[][] __retVal = new int[1][];
        invokeMethod("reverse", new int[]{ARRAY | INT, RETURN | ARRAY | INT}, new Object[]{a, __retVal}, new String[]{"System.Int32[]", "System.Int32[]"});
        return __retVal[0];
    }

    public Item bump(Item i) throws RemoteException {
        Item[] __retVal = new Item[1];
        invokeMethod("bump", new int[]{OBJECT_BY_VALUE, RETURN | OBJECT_BY_VALUE}, new Object[]{i, __retVal}, new String[]{Item.class.getName(), Item.class.getName()});
        return __retVal[0];
    }

    /**
     * Returned by reference: the caller gets an ICounter whose calls go to the peer's Counter.
     */
    public ICounter newCounter(int start) throws RemoteException {
        ICounter[] __retVal = new ICounter[1];
        invokeMethod("newCounter", new int[]{INT, RETURN | OBJECT_BY_REF}, new Object[]{new Integer(start), __retVal}, new String[]{"System.Int32", ICounter.class.getName()});
        return __retVal[0];
    }

    public void fail(String message) throws RemoteException {
        // A void return: the slot is null and nothing is read back into it.
        invokeMethod("fail", new int[]{STRING, RETURN | VOID}, new Object[]{message, null}, new String[]{"System.String", "System.Void"});
    }
}
