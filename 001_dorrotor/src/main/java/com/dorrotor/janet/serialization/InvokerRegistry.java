/*
 * Caches one MethodInvoker per class name, creating it by loading the class under its plain name
 * or with the com.dorrotor.janet. prefix.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;

import java.util.Hashtable;

public class InvokerRegistry
{
  public static final String namespacePrefix = "com.dorrotor.janet.";
  /**
   * Keys are class names, either as given by callers or as returned by Class.getName.
   */
  static Hashtable invokers = new Hashtable();
  static
  {
    // a lease is marshalled under the .NET lease type (MessageDispatcher); ClientLease holds it
    invokers.put("System.Runtime.Remoting.Lifetime.Lease", new MethodInvoker(com.dorrotor.janet.remoting.ClientLease.class));
  }

  public InvokerRegistry()
  {
  }

  public static MethodInvoker getInvoker(String className)
    throws RemoteException
  {
    // When SerializationRegistry.state is nonzero, only invokers already cached are returned, and
    // an unknown name yields null instead of an exception.
    boolean dN = SerializationRegistry.state != 0;
    MethodInvoker invoker = (MethodInvoker)invokers.get(className);
    if(!dN)
    {
      if(invoker == null)
      {
        try
        {
          Class type = Class.forName(className);
          invoker = new MethodInvoker(type);
          invokers.put(type.getName(), invoker);
        }
        catch(ClassNotFoundException cnf)
        {
            try{
                // A short name such as System.Foo is retried as com.dorrotor.janet.System.Foo and
                // cached under the short name, so the next lookup finds it directly.
                Class type = Class.forName("com.dorrotor.janet." + className);
                invoker = new MethodInvoker(type);
                invokers.put(className, invoker);
            } catch(ClassNotFoundException e) {
                throw new RemoteException((new StringBuffer()).append("Class By Reference: ").append(className).append(" not found").toString());
            }
        }
      }
      return invoker;
    }
    return invoker;
  }

  public static boolean hasInvoker(String className)
  {
    return invokers.containsKey(className);
  }

}
