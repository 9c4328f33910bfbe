package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.DelegateSerializationHolder;
import com.dorrotor.janet.System.DelegateSerializationHolder$DelegateEntry;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.janet.serialization.InvokerRegistry;
import com.dorrotor.janet.serialization.SerializationSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs a received call on its target: an object exported by reference under the request URI,
 * else the singleton or a new instance of the class the call names, as its server entry says.
 * It also answers activation requests, lease requests (GetLifetimeService) and event
 * subscriptions with a delegate.
 */
public class MessageDispatcher {

    public static void dispatch(MethodMessage msg, ChannelConfig cfg) throws Throwable {
        String className = msg.getClassName();
        Object[] args = msg.getArgs();
        // An activation call is answered before any target lookup, so it never needs an exported
        // object or a server entry.
        if (args != null && args.length == 1 && args[0] instanceof ConstructionCall) {
            msg.setResponse(activate((ConstructionCall) args[0]));
            return;
        }
        // An object exported under the request URI takes precedence over the class's server entry.
        Object target = ObjRef.lookup(cfg.getUri());
        if (target == null) {
            ServerConfig sc = CommonConfig.getConfig() == null ? null : CommonConfig.getConfig().getServerConfig(className);
            if (sc != null && sc.getActivationMode() == ServerConfig.CLIENT_ACTIVATION) {
                // a client-activated object is only reached through its exported reference
                throw new RemoteException("Object " + cfg.getUri() + " has been disconnected or does not exist at the server");
            }
            if (sc != null && sc.getActivationMode() == ServerConfig.SERVER_SINGLETON_ACTIVATION) {
                target = SingletonManager.getInstance(className);
            } else {
                try {
                    // Without a singleton entry, every call gets a new instance made through the
                    // no-argument constructor.
                    target = Class.forName(className).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    throw new RemoteException("No such class " + className);
                }
            }
        } else {
            // Every call on an exported object extends its lease by the renew-on-call time.
            LeaseValidator.renewLease(target, cfg.getUri());
        }
        // This is handled before method resolution, so the target class needs no such method. It
        // also creates the lease if the object has none yet.
        if ("GetLifetimeService".equals(msg.getMethodName())) {
            // sent by reference under the .NET lease type, whose interfaces the peer sees
            msg.setResponse(ObjRef.marshal(LeaseValidator.getLease(target), "System.Runtime.Remoting.Lifetime.Lease, mscorlib", true).toSystemObjRef());
            return;
        }
        // Subscriptions are handled before method resolution, so the target needs no Java method
        // named add_ or remove_.
        if (args != null && args.length == 1 && args[0] instanceof DelegateSerializationHolder) {
            bindDelegate(target, msg.getMethodName(), (DelegateSerializationHolder) args[0]);
            msg.setResponse(new SerializationSupport());
            return;
        }
        Method method = msg.getMethod();
        if (method == null) {
            throw new RemoteException("Method " + className + "." + msg.getMethodName() + " not found");
        }
        Object ret;
        try {
            ret = InvokerRegistry.getInvoker(target.getClass().getName()).invokeMethod(target, method, method.getParameterTypes(), msg.getArgs());
        } catch (InvocationTargetException e) {
            // The exception is unwrapped so that the caller gets what the target method threw.
            throw e.getTargetException();
        }
        msg.setResponse(ret);
    }

    /**
     * Event subscription (add_Event / remove_Event with a delegate): the delegate's target gets an
     * EventProxy for the listener interface the delegate type names, which forwards the event
     * method to the delegate's method, and the binder adds it to or removes it from the target.
     */
    static void bindDelegate(Object target, String methodName, DelegateSerializationHolder h) throws Throwable {
        DelegateSerializationHolder$DelegateEntry entry = h.m_delegateEntry;
        // Assembly-qualified names are mapped to a Java class name; plain names are used as they
        // are.
        String listener = entry.type.indexOf(',') >= 0 ? TypeMapper.getClassName(entry.type) : entry.type;
        // "add_Click" gives "Click"; a name without '_' is kept whole, because indexOf returns -1.
        String event = methodName.substring(methodName.indexOf('_') + 1);
        // The delegate's target must be a RemoteProxy. It is replaced with the event proxy before
        // binding.
        entry.target = EventProxy.newProxy(listener, ((RemoteProxy) entry.target).getObjRef(), event, entry.methodName);
        // Any method name that does not start with "add_" removes the handler.
        if (methodName.startsWith("add_")) {
            DelegateEventBinder.addEventHandler(target, h);
        } else {
            DelegateEventBinder.removeEventHandler(target, h);
        }
    }

    /**
     * Client activation (IActivator.Activate): makes the object with the constructor the call
     * names, exports it and answers with its reference.
     */
    static ConstructionResponse activate(ConstructionCall call) throws Throwable {
        String className = TypeMapper.getClassName(call._activationTypeName);
        // Null arguments select the parameterless constructor.
        Object[] ctorArgs = call.args == null ? new Object[0] : call.args;
        Class[] types = call.methodSignature == null ? new Class[0] : TypeMapper.resolveClasses(call.methodSignature);
        Constructor ctor = TypeMapper.findConstructor(className, types);
        if (ctor == null) {
            throw new RemoteException("No constructor of " + className + " takes " + types.length + " arguments");
        }
        // The arguments are converted in place to the constructor's parameter types before the
        // call.
        TypeMapper.convertArguments(ctor.getParameterTypes(), ctorArgs);
        Object target;
        try {
            target = ctor.newInstance(ctorArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        ConstructionResponse response = new ConstructionResponse();
        response.methodName = call.methodName;
        response.typeName = call.typeName;
        response.uri = call.uri;
        // not a marshalled object: the activating .NET client takes the reference itself
        response.retVal = ObjRef.marshal(target, call._activationTypeName, false).toSystemObjRef();
        return response;
    }
}
