/*
 * Declares two callbacks taking a context table, target, reflected method and arguments; the
 * second adds a throwable and return value.
 */
package com.dorrotor.janet;

import java.lang.reflect.Method;
import java.util.Hashtable;

public interface InvocationListener
{
    public void preInvocation(Hashtable context, Object target, Method method, Object[] parameters);
    public void postInvocation(Hashtable context, Object target, Method method, Object[] parameters, Throwable exception, Object retVal);
}
