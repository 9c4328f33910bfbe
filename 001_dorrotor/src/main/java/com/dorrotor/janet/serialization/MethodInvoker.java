/*
 * Invokes public methods of one target class by reflection and reports each call to listeners
 * shared by all invokers. findMethod resolves a method by name alone, from a lazily built name
 * map, or by argument types, trying an exact match first and an assignability scan second.
 * invokeMethod converts the parameters, runs each listener's pre hook and calls the method. It
 * then runs each post hook with the result or the failure before rethrowing. Reflective failures
 * become RemoteException, and an exception thrown by the target is unwrapped.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.InvocationListener;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.formatters.TypeMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MethodInvoker
{
  /**
   * Static, so a listener added once sees calls made through every MethodInvoker.
   */
  private static Vector  listeners  = new Vector();
  Hashtable              methodsByName;
  Class                  targetType;

  public static void addListener(InvocationListener listener)
  {
    listeners.add(listener);
  }

  public static void removeListener(InvocationListener listener)
  {
    listeners.remove(listener);
  }

  protected MethodInvoker(Class type)
  {
    targetType = type;
  }

  /**
   * Overloads share one key, so only one method per name is kept and a name-only lookup cannot
   * choose among overloads.
   */
  private void cacheMethods()
  {
    methodsByName = new Hashtable();
    Method m[] = targetType.getMethods();
    for(int i = 0; i < m.length; i++)
    {
      String name = m[i].getName();
      methodsByName.put(name, m[i]);
    }

  }

  public Method findMethod(String methodName, Class args[])
    throws RemoteException
  {
    Method method = null;
    // without argument types the method is looked up by name only
    if(args == null)
    {
      if(methodsByName == null)
        cacheMethods();
      method = (Method)methodsByName.get(methodName);
      if(method == null) {
          throw new RemoteException((new StringBuffer()).append("Method: ").append(methodName).append(" in class ").append(targetType.getName()).append(" not found ").toString());
      }
      return method;
    }
    try
    {
      method = searchMethod(methodName, args);
      if(method == null)
        throw new RemoteException((new StringBuffer()).append("Method: ").append(methodName).append(" in class ").append(targetType.getName()).append(" not found ").toString());
    }
    catch(SecurityException e)
    {
      throw new RemoteException((new StringBuffer()).append("SecurityException invoking Method: ").append(methodName).append(" in class ").append(targetType.getName()).toString());
    }
    return method;
  }

  /**
   * Returns null when neither the exact lookup nor the scan finds a method; findMethod turns that
   * into a RemoteException.
   */
  private Method searchMethod(String methodName, Class args[])
  {
    Method method = null;
    try
    {
      method = targetType.getMethod(methodName, args);
    }
    catch(NoSuchMethodException exception)
    {
      Method[] m = targetType.getMethods();
      if(m != null)
      {
        // fall back to the first public method of that name whose parameters are compatible
        for(int i = 0; i < m.length; i++)
        {
          if(!m[i].getName().equals(methodName))
            continue;
          Class mArgs[] = m[i].getParameterTypes();
          if(mArgs == null && args == null)
            return m[i];
          if(mArgs.length != args.length)
            continue;
          boolean ok = true;
          for(int j = 0; j < args.length; j++)
          {
            // Each declared parameter type must accept the supplied type at the same position, as
            // decided by TypeMapper.isAssignableTo.
            if(!TypeMapper.isAssignableTo(mArgs[j], args[j]))
            {
              ok = false;
              break;
            }
          }
          if(ok)
            return m[i];
        }
      }
    }
    return method;
  }

  public Object invoke(Object instance, String methodName, Class args[], Object params[])
    throws Throwable
  {
    Method method = findMethod(methodName, args);
    return invokeMethod(instance, method, args, params);
  }

  public Object invokeMethod(Object instance, Method method, Class args[], Object params[])
    throws Throwable
  {
    Object returnValue = null;
    Throwable exception = null;
    // Fetched once, so the pre and post hooks of every listener see the same context table.
    Hashtable context = LogicalCallContext.getLogicalCallContext();
    try
    {
      TypeMapper.convertArguments(method.getParameterTypes(), params);
      try
      {
        Enumeration e = listeners.elements();
        while(e.hasMoreElements())
        {
          InvocationListener l = (InvocationListener)e.nextElement();
          // A listener that throws here is caught as the call's exception: the later pre hooks and
          // the method itself are skipped, but every post hook still runs.
          l.preInvocation(context, instance, method, params);
        }

        returnValue = method.invoke(instance, params);
      }
      catch(Throwable t)
      {
        exception = t;
      }
      // Post hooks run whether or not the call failed and receive both the exception and the
      // return value, at least one of which is null.
      Enumeration e = listeners.elements();
      while(e.hasMoreElements())
      {
        InvocationListener l = (InvocationListener)e.nextElement();
        l.postInvocation(context, instance, method, params, exception, returnValue);
      }

      // The three reflective exception types are rethrown for the catches below; any other failure
      // is printed and rethrown unchanged.
      if(exception != null)
      {
        if(exception instanceof IllegalAccessException)
          throw (IllegalAccessException)exception;
        if(exception instanceof IllegalArgumentException)
          throw (IllegalArgumentException)exception;
        if(exception instanceof InvocationTargetException)
          throw (InvocationTargetException)exception;
        exception.printStackTrace();
        throw exception;
      }
      Class retVal = method.getReturnType();
      // A void method yields a SerializationSupport instance rather than null.
      if(retVal.equals(Void.TYPE))
        returnValue = new SerializationSupport();
    }
    catch(IllegalAccessException ex)
    {
      throw new RemoteException((new StringBuffer()).append("IllegalAccessException invoking Method: ").append(method.getName()).append(" in class ").append(targetType.getName()).toString());
    }
    catch(IllegalArgumentException ex)
    {
      throw new RemoteException((new StringBuffer()).append("IllegalArgumentException invoking Method: ").append(method.getName()).append(" in class ").append(targetType.getName()).toString());
    }
    catch(InvocationTargetException ex)
    {
      // The caller gets the exception thrown by the target method itself, not the reflection
      // wrapper.
      throw ex.getTargetException();
    }
    return returnValue;
  }

  public Class getTargetType()
  {
    return targetType;
  }

}
