/*
 * Client-side proxy that extends RemoteProxy and turns two lookup calls into invokeMethod requests
 * on the superclass. The constructors either wrap an existing ObjRef, or use this class's built-in
 * names with empty parameter arrays, or add a host, port and SSL flag to that. Protected variants
 * let subclasses supply their own names and arrays. Each lookup hands over the caller's name plus
 * a one-element array that serves as the result slot.
 */
package com.dorrotor.janet.genjava;

public class AssemblyReader extends com.dorrotor.janet.RemoteProxy
{
  static public final String __janetAssemblyName = "";
  
  static public final String __janetClassName = "";
  
  
  public AssemblyReader(com.dorrotor.janet.remoting.ObjRef o) throws com.dorrotor.janet.RemoteException
  {
    super(o);
  }
  
  public AssemblyReader() throws com.dorrotor.janet.RemoteException
  {
    super(decodeString(""), decodeString(""), new int[0], new Object[0], new String[0]);
  }
  
  public AssemblyReader(String host, String port, boolean ssl) throws com.dorrotor.janet.RemoteException
  {
    super(decodeString(""), decodeString(""), host, port, ssl, new int[0],
      new Object[0], new String[0]);
  }
  
  public String lookupAssemblyName(String name) throws com.dorrotor.janet.RemoteException
  {
    // The invoked call is expected to write its answer into this slot; if nothing is written, the
    // method returns null.
    String[] __retVal = new String[1];
    invokeMethod(decodeString(""), new int[] {
      9,
      12297 }, new Object[] { name, __retVal }, new String[] { decodeString(""), decodeString("") });
    return __retVal[0];
  }
  
  public String lookupClassName(String name) throws com.dorrotor.janet.RemoteException
  {
    String[] __retVal = new String[1];
    invokeMethod(decodeString(""), new int[] {
      9,
      12297 }, new Object[] { name, __retVal }, new String[] { decodeString(""), decodeString("") });
    return __retVal[0];
  }
  
  protected AssemblyReader(String __janetAssemblyName, String __janetClassName, int[] params, Object[] bases, String[] names) throws com.dorrotor.janet.RemoteException
  {
    super(__janetAssemblyName, __janetClassName, params, bases, names);
  }
  
  protected AssemblyReader(String __janetAssemblyName, String __janetClassName, String host, String port, boolean ssl, int[] params, Object[] bases,
    String[] names) throws com.dorrotor.janet.RemoteException
  {
    super(__janetAssemblyName, __janetClassName, host, port, ssl, params, bases, names);
  }
  
  // XORs each character with a five-value repeating key
  private static String decodeString(String strTable)
  {
    char[] signBytes = strTable.toCharArray();
    int j = signBytes.length;
    for (int i = 0; i < j; i++) {
      int k;
      // The key is chosen by position modulo 5: index 7 gives 7 % 5 = 2 and key 65. Since XOR is
      // its own inverse, running a result through again restores the input.
      switch (i % 5)
      {
      case 0: 
        k = 27;
        break;
      case 1: 
        k = 46;
        break;
      case 2: 
        k = 65;
        break;
      case 3: 
        k = 52;
        break;
      default: 
        k = 34;
      }
      signBytes[i] = ((char)(signBytes[i] ^ k));
    }
    return new String(signBytes);
  }
}
