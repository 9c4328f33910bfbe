/*
 * Passes a delegate's remote target to an invoker chosen by the formatter's class. Each public
 * method finds the RemoteProxy behind the target's dynamic proxy, builds a call name from a
 * decoded prefix and the proxy's object URI, and invokes it on the formatter with the target as
 * the only argument. Both methods run identical steps.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.DelegateSerializationHolder;
import com.dorrotor.janet.serialization.InvokerRegistry;

import java.lang.reflect.Proxy;

public class DelegateSerializer
{
    public static void writeDelegate(Object formatter, DelegateSerializationHolder delegate) throws Throwable
    {                
    	// Proxy.getInvocationHandler throws IllegalArgumentException unless the target is a
    	// dynamic proxy instance, and the cast requires that its handler be a RemoteProxy.
    	RemoteProxy rp = (RemoteProxy)Proxy.getInvocationHandler(delegate.m_delegateEntry.target);  
		Object[] params = new Object[] { delegate.m_delegateEntry.target };
    	    	    	
	    InvokerRegistry.getInvoker(formatter.getClass().getName()).invoke(formatter, decodeString("") + rp.getObjRef().getUri(), null, params);
    }            
    
    public static void saveDelegate(Object formatter, DelegateSerializationHolder delegate) throws Throwable
    {                    	
    	RemoteProxy rp = (RemoteProxy)Proxy.getInvocationHandler(delegate.m_delegateEntry.target);  
		Object[] params = new Object[] { delegate.m_delegateEntry.target };
    	    	    	
	    InvokerRegistry.getInvoker(formatter.getClass().getName()).invoke(formatter, decodeString("") + rp.getObjRef().getUri(), null, params);    	
    }

    /**
     * XORs each character with one of five fixed keys picked by its index modulo 5, so positions
     * 0, 5 and 10 share a key; applying it twice restores the input.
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
                    key = 15;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < length);
        return new String(chars);
    }
}
