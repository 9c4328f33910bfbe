/*
 * Puts a remote object behind a dynamic proxy for one interface, forwarding only the method named
 * at creation. invoke logs the forwarded call when verbose object-access logging is on, sends it
 * through invokeMethod under the stored remote name, and returns the result from a holder slot.
 * Three other method names run on the handler itself. Any other call is logged and answered with a
 * null or zero-like default. equals and hashCode both rest on the object reference's identity.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.ChannelEndpoint;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

public class LoggingProxy extends RemoteProxy implements InvocationHandler
{
    String remoteName = null;
    String methodName = null;
    
    /**
     * Maps primitive type names to boxed zero values, false or a space character;
     * defaultReturnValue looks entries up by Class.getName, so the keys must match those names.
     */
    static Hashtable primitiveDefaults = new Hashtable();
    
    static
    {
    	primitiveDefaults.put(decodeString(""),new Integer(0));
    	primitiveDefaults.put(decodeString(""),new Boolean(false));
    	primitiveDefaults.put(decodeString(""),new Long(0));
    	primitiveDefaults.put(decodeString(""),new Short((short)0));
    	primitiveDefaults.put(decodeString(""),new Byte((byte)0));
    	primitiveDefaults.put(decodeString(""),new Double(0));
    	primitiveDefaults.put(decodeString(""),new Float(0));
    	primitiveDefaults.put(decodeString(""),new Character(' '));
    }
    
    private LoggingProxy(ObjRef objref, String methodName, String remoteName) throws RemoteException
    {	    
		super(objref);
		this.methodName = methodName;
		this.remoteName = remoteName;
    }
    
    private LoggingProxy(RemoteProxy obj, String methodName, String remoteName) throws RemoteException {
		super(obj);
		
		this.methodName = methodName;		
		this.remoteName = remoteName;
	}

	public static Object create(String className, ObjRef objRef, String methodName, String remoteName) throws RemoteException 
	{
	    try {
			Class cls = Class.forName(className);
			return Proxy.newProxyInstance(cls.getClassLoader(),	new Class[] { cls }, new LoggingProxy(objRef, methodName, remoteName));	    			
	    } catch (Exception ex) {
	    	// A failure in loading the interface or building the proxy becomes a RemoteException
	    	// naming the class and the cause.
	    	throw new RemoteException(decodeString("") + className + "" + ex);
	    }	    	    
	}

    /** Creator that wraps an existing remote proxy */
    public static Object create(String className, RemoteProxy obj, String methodName, String remoteName) throws RemoteException 
    {       
	    try {
	        Class cls = Class.forName(className);
	        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[] { cls }, new LoggingProxy(obj, methodName, remoteName));
    	} catch (Exception ex) {
    		throw new RemoteException(decodeString("") + className + "" + ex);
    	}                        
    }

    
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable 
    {
    	try 
    	{
    		// Methods are matched by name alone, so every overload sharing the configured name is
    		// forwarded, whatever its parameter types.
    		if (m.getName().equals(methodName))
    		{
    			// The level check comes first so that the message, which reads the object's URI
    			// and URL, is built only when it will be written.
    			if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS))
    				Log.write(Log.VERBOSE, Log.OBJECT_ACCESS, decodeString("") + objRef.getUri() + "" + m.getName() + decodeString("") + objRef.getUrl().toExternalForm() + decodeString("") + format + decodeString(""));
    			
    			ChannelEndpoint.find(className);

    			// the extra last slot receives the return value
    			Object[] params = new Object[(args == null ? 0 : args.length) + 1];
    			for (int i = 0; i < params.length; i++) 
    			{
    			    if (i < (params.length - 1)) 
    			    {
    	                params[i] = args[i];
    			    } 
    			    else 
    			    {
    	                params[i] = new Object[1];
    	                
    	    	    	// Only modifier codes are sent here, with no type-name array. The call
    	    	    	// goes to invokeMethod under the stored remote name, not the Java method
    	    	    	// name.
    	    	    	int[] builtinTypes = new int[params.length];
    	    	    	
    	    	    	for (int z = 0; z < builtinTypes.length - 1; z++)
    	    	    		builtinTypes[z] = TypeFormatter.getModifiers(m.getParameterTypes()[z]);
    	    	    	
    	    	    	// Example: for int f(String s), params has two slots; builtinTypes[0]
    	    	    	// holds the modifiers of String, and builtinTypes[1] holds those of int OR
    	    	    	// 0x3000.
    	    	    	builtinTypes[builtinTypes.length - 1] = 0x3000 | TypeFormatter.getModifiers(m.getReturnType());                                
    	    	    	    	    	    	    
    					invokeMethod(remoteName, builtinTypes, params, null);									
    					
    					return ((Object[])params[params.length -1])[0]; // retval is an Object
    			    }
    			}
    		}
		
    		// These names are checked only after the forwarded name, so a forwarded method with
    		// one of these names still goes remote. Matching calls run by reflection on this
    		// handler.
    		if (m.getName().equals(decodeString("")))
            {
    			return m.invoke(this, args);
            }
    		
    		if (m.getName().equals(decodeString("")))
            {    			
                return m.invoke(this, args);
            }

    		if (m.getName().equals(decodeString("")))
            {
    			return m.invoke(this, args);
            }

    		// any other call is logged and answered with a default value
    		if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS))
    			Log.write(Log.VERBOSE, Log.OBJECT_ACCESS, decodeString("") + objRef.getUri() + "" + m.getName() + decodeString("") + objRef.getUrl().toExternalForm() + decodeString("") + format + decodeString(""));
    		
		    // Calls that get here never go remote: reference return types get null, and primitive
		    // ones get the matching entry from primitiveDefaults.
		    return defaultReturnValue(m.getReturnType());
    	} 
    	catch (RemoteException ex) 
    	{
    		// Rethrowing unchecked lets the failure reach callers of interface methods that do not
    		// declare RemoteException.
    		throw new RuntimeException(decodeString("") + ex.getMessage());    		    	
	    } 
    }   
    
    private Object defaultReturnValue(Class cls)
	{
		// Any non-primitive return type, arrays included, yields null.
		if (cls.isPrimitive() == false)
			return null;
		
		return primitiveDefaults.get(cls.getName());
	}
    
    public boolean equals(Object proxy)
    {    	        
        // Equal when the other object's handler is also a LoggingProxy and both object references
        // report equal identities; hashCode uses the same identity, so the two stay consistent.
        return Proxy.getInvocationHandler(proxy) instanceof LoggingProxy && getObjRef().getIdentity().equals(((LoggingProxy)Proxy.getInvocationHandler(proxy)).getObjRef().getIdentity());        
    }
    
    public int hashCode()
    {
        return getObjRef().getIdentity().hashCode();
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5; this class's key set
     * differs from those in the other copies.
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
                    key = 70;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }
}
