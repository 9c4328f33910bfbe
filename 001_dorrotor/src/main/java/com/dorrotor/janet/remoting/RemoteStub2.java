/*
 * Three lookups, by path, by name, or by class and object reference, each return null.
 */
package com.dorrotor.janet.remoting;

public class RemoteStub2
{
    public Object findTarget(String path)    
    {
        return null;
    }

    public Object findObject(String name)    
    {
        return null;
    }
    
    public Object findObject(String className, ObjRef objRef)
    {
        return null;
    }
}
