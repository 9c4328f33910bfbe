/*
 * Presents a remote object as a local Java interface. create loads the named interface and wraps
 * an InterfaceProxy, built around an object reference or an existing remote proxy, in a dynamic
 * proxy. Each call on that proxy reaches invoke, which answers two method names locally. It sends
 * every other call through the inherited remote call path, with arguments, type codes and a return
 * holder packed into parallel arrays, and turns remote failures into unchecked exceptions.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.ChannelEndpoint;
import com.dorrotor.janet.formatters.TypeFormatter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class InterfaceProxy extends RemoteProxy implements InvocationHandler
{
    private InterfaceProxy(ObjRef objref, String className) throws RemoteException
    {	    
		super(objref);
		remoteName = className;
    }

    private InterfaceProxy(RemoteProxy obj, String interfaceName) throws RemoteException {
		super(obj);
		this.remoteName = interfaceName;
	}

	public static Object create(String className, ObjRef objRef) throws RemoteException 
	{
	    try {
			Class cls = Class.forName(className);
			// Failures such as an unknown class, or a name that is not an interface, are reported
			// as a RemoteException carrying the class name and the cause's text.
			return Proxy.newProxyInstance(cls.getClassLoader(),	new Class[] { cls }, new InterfaceProxy(objRef, className));	    			
	    } catch (Exception ex) {
	    	throw new RemoteException(decodeString("") + className + "" + ex);
	    }	    	    
	}

    /** Creator that wraps an existing remote proxy */
    public static Object create(String className, RemoteProxy obj) throws RemoteException 
    {       
	    try {
	        Class cls = Class.forName(className);
	        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[] { cls }, new InterfaceProxy(obj, className));
    	} catch (Exception ex) {
    		throw new RemoteException(decodeString("") + className + "" + ex);
    	}                        
    }

    
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {	    	    
	    // these methods are answered by the proxy object itself
	    if (m.getName().equals(decodeString("")) || m.getName().equals(decodeString(""))) return m.invoke(this, args);

	    try {
			ChannelEndpoint.find(className);

			// the extra last slot receives the return value
			Object[] params = new Object[(args == null ? 0 : args.length) + 1];
			// Example: a method with two arguments gives params of length 3, where params[2] is a
			// one-element Object array that the call fills with the result. The loop returns when
			// it reaches that last slot.
			for (int i = 0; i < params.length; i++) {
			    if (i < (params.length - 1)) {
	                params[i] = args[i];
			    } else {
	                params[i] = new Object[1];
	                
    	    	    // builtinTypes and types are one entry longer than the argument list: entry z
    	    	    // describes argument z, and the last entry describes the return type.
    	    	    int[] builtinTypes = new int[params.length];
    	    	    String[] types = new String[params.length];
    	    	    	    	    	    
    	    	    for (int z = 0; z < builtinTypes.length - 1; z++)
    	    	    {
    	    	    	builtinTypes[z] = TypeFormatter.getModifiers(m.getParameterTypes()[z]);
    	    	    	types[z] = TypeFormatter.buildTypeName(m.getParameterTypes()[z].getName(), false, true);
    	    	    }
    	    	    
    	    	    // Only the return-type entry has 0x3000 OR-ed into its modifier code.
    	    	    builtinTypes[builtinTypes.length - 1] = 0x3000 | TypeFormatter.getModifiers(m.getReturnType());                                
    	        	types[builtinTypes.length - 1] = TypeFormatter.buildTypeName(m.getReturnType().getName(), false, true);
					
	
					invokeSuperClassMethod(m.getName(), builtinTypes, params,  types, null);
 
					return ((Object[])params[params.length -1])[0]; // retval is an Object
			    }
			}
	    } catch (RemoteException ex) {
	    	// Rethrowing as RuntimeException lets the failure reach callers of interface methods
	    	// that do not declare RemoteException, without the dynamic proxy wrapping it.
	    	throw new RuntimeException(decodeString("") + ex.getMessage());
	    }

	    return null;
    }    

    /**
     * XORs each character with one of five keys chosen by index modulo 5; the keys differ from
     * those in the other classes' copies, so their inputs are not interchangeable.
     */
    private static String decodeString(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // the first character is decoded before the length is checked
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }
}
