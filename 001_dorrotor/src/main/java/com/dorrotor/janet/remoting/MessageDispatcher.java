package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.formatters.MethodMessage;
import com.dorrotor.janet.serialization.InvokerRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs a received call on its target: an object exported by reference under the request URI,
 * else the singleton or a new instance of the class the call names, as its server entry says.
 */
public class MessageDispatcher {

    public static void dispatch(MethodMessage msg, ChannelConfig cfg) throws Throwable {
        String className = msg.getClassName();
        Object target = ObjRef.lookup(cfg.getUri());
        if (target == null) {
            ServerConfig sc = CommonConfig.getConfig() == null ? null : CommonConfig.getConfig().getServerConfig(className);
            if (sc != null && sc.getActivationMode() == ServerConfig.SERVER_SINGLETON_ACTIVATION) {
                target = SingletonManager.getInstance(className);
            } else {
                try {
                    target = Class.forName(className).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    throw new RemoteException("No such class " + className);
                }
            }
        } else {
            LeaseValidator.renewLease(target, cfg.getUri());
        }
        Method method = msg.getMethod();
        if (method == null) {
            throw new RemoteException("Method " + className + "." + msg.getMethodName() + " not found");
        }
        Object ret;
        try {
            ret = InvokerRegistry.getInvoker(target.getClass().getName()).invokeMethod(target, method, method.getParameterTypes(), msg.getArgs());
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        msg.setResponse(ret);
    }
}
