package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.formatters.TypeMapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Dynamic remote proxy for an interface.
 * Dynamic remote proxies are used to expose arbitrary remote interfaces locally.
 * Direct invocations to the proxy are forwarded to the remote object.
 */

public class DynamicRemoteProxy extends RemoteProxy implements InvocationHandler {

    /**
     * The proxy for the remote object lives in the superclass; only the interface name is kept
     * here.
     */
    private DynamicRemoteProxy(ObjRef obj,
                               String remoteName)
            throws RemoteException {
        super(obj);
        this.remoteName = remoteName;
    }

    private DynamicRemoteProxy(RemoteProxy obj,
                               String remoteName)
            throws RemoteException {
        super(obj);
        this.remoteName = remoteName;
    }

    /**
     * Create a new dynamic remote proxy for the given fully qualified class name.
     */

    public static Object newProxy(String className,
                                  ObjRef obj)
            throws RemoteException {
        try {
            // Any failure, including an unknown class name or one that is not an interface, is
            // rethrown as a RemoteException holding the original exception's text.
            Class baseClass = Class.forName(className);
            return Proxy.newProxyInstance(baseClass.getClassLoader(),
                    new Class[]{baseClass},
                    new DynamicRemoteProxy(obj, className));
        } catch (Exception e) {
            throw new RemoteException("Error creating dynamic proxy for class " +
                    className + ":" + e);
        }
    }

    /**
     * Create a new dynamic remote proxy for the given fully qualified class name.
     */

    public static Object newProxy(String className,
                                  RemoteProxy obj)
            throws RemoteException {
        try {
            Class baseClass = Class.forName(className);
            return Proxy.newProxyInstance(baseClass.getClassLoader(),
                    new Class[]{baseClass},
                    new DynamicRemoteProxy(obj, className));
        } catch (Exception e) {
            throw new RemoteException("Error creating dynamic proxy for class " +
                    className + ":" + e);
        }
    }

    /**
     * Called by the Proxy class when an interface method is invoked.
     */


    public Object invoke(Object proxy,
                         Method m,
                         Object[] args) throws Throwable {
        // toString or hashCode
        if (m.getName().equals("toString")) {
            // toString and hashCode run on this handler and never cross the wire; equals is not
            // intercepted here, so it is forwarded like any other method.
            return m.invoke(this, args); // don't invoke remotely
        }
        if (m.getName().equals("hashCode")) {
            return m.invoke(this, args); // don't invoke remotely
        }

        // invoke remote method

        try {

            Credentials.lookup(className);

            // The call carries one extra trailing argument, a one-element array the invocation
            // fills with the return value. A no-argument method (null args) still gets that single
            // slot, so callArgs is never empty.
            Object callArgs[];
            if (args == null) {
                callArgs = new Object[1];
            } else {
                callArgs = new Object[args.length + 1];
                for (int i = 0; i < args.length; i++)
                    callArgs[i] = args[i];
            }
            Object results[] = new Object[1];
            callArgs[callArgs.length - 1] = results;

            int argFlags[] = new int[callArgs.length];
            String argTypes[] = new String[callArgs.length];

            // Stops one short because the last slot is the results array, which is typed from the
            // return type rather than a parameter type.
            for (int i = 0; i < argFlags.length - 1; i++) {
                argFlags[i] = TypeMapper.getTypeFlags(m.getParameterTypes()[i]);
                argTypes[i] = TypeMapper.applyArraySpec(m.getParameterTypes()[i].getName(), false, true);
            }

            // last arg is the out arg
            argFlags[argFlags.length - 1] =
                    0x3000 |
                            TypeMapper.getTypeFlags(m.getReturnType());

            // last arg is the out arg
            argTypes[argTypes.length - 1] =
                    TypeMapper.applyArraySpec(m.getReturnType().getName(), false, true);


            invokeSuperClassMethod(m.getName(),
                    argFlags,
                    callArgs, argTypes, null);

            // Stays null unless the invocation wrote into results, which a primitive return type
            // would turn into a NullPointerException from the proxy.
            return results[0];
        }
        // RemoteExceptions are rethrown as unchecked exceptions
        catch (RemoteException e) {
            // Interface methods need not declare the checked RemoteException, so it is wrapped
            // unchecked; only the message is kept, not the cause.
            throw new RuntimeException("com.dorrotor.janet.RemoteException occurred: " + e.getMessage());
        }

    }


}
