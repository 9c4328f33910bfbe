package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.DelegateSerializationHolder;
import com.dorrotor.janet.serialization.InvokerRegistry;

import java.lang.reflect.Proxy;

/**
 * Adds or removes a delegate's target on an event source
 * through the source's "add"/"remove" methods.
 *
 */

public class DelegateEventBinder {
    /**
     * The delegate target must be a java.lang.reflect.Proxy whose handler is a RemoteProxy, or
     * getInvocationHandler or the cast throws. The method called is "add" plus the ObjRef name (a
     * name Click calls addClick) with the target as its only argument.
     */
    public static void addEventHandler(Object eventSource,
                                       DelegateSerializationHolder h) throws Throwable {

        // get proxy
        RemoteProxy proxy = (RemoteProxy) Proxy.getInvocationHandler(h.m_delegateEntry.target);

        // fetch the invoker and call the add method
        InvokerRegistry.getInvoker(eventSource.getClass().getName())
                .invoke(eventSource, "add" + proxy.getObjRef().getName(), null,
                        new Object[]{h.m_delegateEntry.target});
    }

    /**
     * Mirrors addEventHandler with "remove" plus the same name, so the same target must be passed
     * to undo an add.
     */
    public static void removeEventHandler(Object eventSource,
                                          DelegateSerializationHolder h) throws Throwable {

        // get proxy
        RemoteProxy proxy = (RemoteProxy) Proxy.getInvocationHandler(h.m_delegateEntry.target);

        // fetch the invoker and call the remove method
        InvokerRegistry.getInvoker(eventSource.getClass().getName())
                .invoke(eventSource, "remove" + proxy.getObjRef().getName(), null,
                        new Object[]{h.m_delegateEntry.target});
    }
}
