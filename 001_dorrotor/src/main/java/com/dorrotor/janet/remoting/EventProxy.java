/*
 * Builds a java.lang.reflect.Proxy for an interface in which one method, matched by eventName, is
 * forwarded to the remote object's handlerMethod. Any other call is answered locally. The two
 * newProxy factories differ only in whether the handler wraps an ObjRef or an existing
 * RemoteProxy. toString, hashCode and equals run on this handler, and equality and hash follow the
 * identity of the remote object reference. Interface methods other than the event return a
 * type-appropriate default without a remote call.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

/**
 * A proxy for an event sink. This class provides a local proxy for the java events
 * so they can be fired
 *
 */

public class EventProxy extends RemoteProxy implements InvocationHandler {
    /**
     * Matched against the invoked method's name only, so every overload with this name is
     * forwarded.
     */
    String eventName;
    /**
     * Remote method name invoked when the event fires; it can differ from eventName.
     */
    String handlerMethod;
    /**
     * Boxed zero values keyed by primitive type name. Unfired methods return them so the proxy has
     * a value to unbox for a primitive return type.
     */
    static Hashtable primitiveDefaults = new Hashtable();

    static {
        primitiveDefaults.put("int", new Integer(0));
        primitiveDefaults.put("boolean", new Boolean(false));
        primitiveDefaults.put("long", new Long(0));
        primitiveDefaults.put("short", new Short((short) 0));
        primitiveDefaults.put("byte", new Byte((byte) 0));
        primitiveDefaults.put("double", new Double(0.0));
        primitiveDefaults.put("float", new Float(0.0f));
        // char gets the value 32 rather than 0.
        primitiveDefaults.put("char", new Character((char) 32));
    }

    private EventProxy(ObjRef obj,
                       String eventName,
                       String handlerMethod)
            throws RemoteException {
        super(obj);

        this.eventName = eventName;
        this.handlerMethod = handlerMethod;
    }

    private EventProxy(RemoteProxy obj,
                       String eventName,
                       String handlerMethod)
            throws RemoteException {
        super(obj);

        this.eventName = eventName;
        this.handlerMethod = handlerMethod;
    }

    /**
     * Create a new dynamic remote proxy for the given fully qualified class name.
     */

    public static Object newProxy(String className,
                                  ObjRef obj,
                                  String eventName,
                                  String handlerMethod)
            throws RemoteException {
        try {
            Class baseClass = Class.forName(className);
            // Failures from Class.forName, a className that is not an interface, or the
            // constructor all surface as a RemoteException carrying the cause's text.
            return Proxy.newProxyInstance(baseClass.getClassLoader(),
                    new Class[]{baseClass},
                    new EventProxy(obj, eventName, handlerMethod));

        } catch (Exception e) {
            throw new RemoteException("Error creating dynamic proxy for class " +
                    className + ":" + e);
        }
    }

    /**
     * Create a new dynamic remote proxy for the given fully qualified class name.
     */

    public static Object newProxy(String className,
                                  RemoteProxy obj,
                                  String eventName,
                                  String handlerMethod)
            throws RemoteException {
        try {
            Class baseClass = Class.forName(className);

            return Proxy.newProxyInstance(baseClass.getClassLoader(),
                    new Class[]{baseClass},
                    new EventProxy(obj, eventName, handlerMethod));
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

        try {

            // This test runs before the toString, hashCode and equals tests, so an eventName equal
            // to one of those names is sent remotely.
            if (m.getName().equals(eventName)) {
                if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS))
                    Log.log(Log.VERBOSE, Log.OBJECT_ACCESS,
                            "Event " + objRef.getName() + "." + m.getName() +
                                    " at " + objRef.getUrl().toExternalForm() +
                                    " using " + format + " fired");

                Credentials.lookup(className);

                // One extra trailing slot holds a one-element results array that the invocation
                // fills with the return value. With no arguments (args null), the call still
                // carries that single slot.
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

                // Flags line up with callArgs: one per parameter type, and the last one, for the
                // results slot, combines 0x3000 with the return type's flags.
                int argFlags[] = new int[callArgs.length];
                // last arg is the out arg
                argFlags[argFlags.length - 1] =
                        0x3000 |
                                TypeMapper.getTypeFlags(m.getReturnType());

                // Stops before the results slot, whose flags are already set.
                for (int i = 0; i < argFlags.length - 1; i++)
                    argFlags[i] = TypeMapper.getTypeFlags(m.getParameterTypes()[i]);

                invokeMethod(handlerMethod,
                        argFlags,
                        callArgs, null);

                // Whatever the invocation stored in the results array; it stays null if nothing
                // was written.
                return results[0];
            }

            // toString or hashCode or equals method, call the super class method

            if (m.getName().equals("toString")) {
                // m.invoke on this handler runs the handler's own method instead of a remote call.
                return m.invoke(this, args); // don't invoke remotely
            }

            if (m.getName().equals("hashCode")) {
                return m.invoke(this, args); // don't invoke remotely
            }

            if (m.getName().equals("equals")) {
                // Goes to the equals override below, which expects the other operand to be a
                // proxy.
                return m.invoke(this, args); // don't invoke remotely
            }

            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS))
                Log.log(Log.VERBOSE, Log.OBJECT_ACCESS,
                        "Event " + objRef.getName() + "." + m.getName() +
                                " at " + objRef.getUrl().toExternalForm() +
                                " using " + format + " not fired, no event receiver");


            // Any other interface method does nothing and returns a boxed zero for primitives, or
            // null for objects and for void.
            return defaultValue(m.getReturnType());
        }
        // RemoteExceptions are rethrown as unchecked exceptions
        catch (RemoteException e) {
            // Only the message text of the RemoteException is carried over.
            throw new RuntimeException("com.dorrotor.janet.RemoteException occurred: " + e.getMessage());
        }
    }

    private Object defaultValue(Class cls) {
        if (cls.isPrimitive()) {
            // void.class is primitive too but has no entry, so it yields null, which is what a
            // void proxy method must return.
            return primitiveDefaults.get(cls.getName());
        }
        return null;
    }

    /**
     * Equal only to another proxy whose handler is an EventProxy with an equal object-reference
     * identity; eventName and handlerMethod are not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null || !Proxy.isProxyClass(obj.getClass()))
            return false;

        InvocationHandler handler = Proxy.getInvocationHandler(obj);
        if (handler == null)
            return false;

        if (handler instanceof EventProxy) {
            EventProxy proxy = (EventProxy) handler;
            return this.getObjRef().getIdentity().equals(proxy.getObjRef().getIdentity());
        }

        return false;
    }

    /**
     * Derived from the same identity that equals compares, so equal proxies hash alike.
     */
    public int hashCode() {
        return this.getObjRef().getIdentity().hashCode();
    }
}
