/*
 * Implements Invokable with no behaviour: both constructors keep nothing, invoke ignores its
 * target and parameters and returns null, and getReturnType and getName also return null.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.InvocationContext;
import com.dorrotor.janet.serialization.Invokable;

public class ReflectionInvoker implements Invokable 
{
    public static int instanceCount=0;
    public ReflectionInvoker(){}
    public ReflectionInvoker(String name,InvocationContext context,Class parameterTypes[])
    {
    }

    public Object invoke(Object target,Object parameters[])
    {
        return null;
    }
    public Class getReturnType()
    {
        return null;
    }


    public String getName () 
    {
        return null;
    }

}
