package com.dorrotor.janet.control;

import com.dorrotor.janet.channels.Calculator;
import com.dorrotor.janet.configuration.CommonConfig;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class EjbContextTest {
    /** An in-memory JNDI provider: lookup answers from BOUND. */
    public static class MemoryContextFactory implements InitialContextFactory {
        static final Map<String, Object> BOUND = new HashMap<>();

        public Context getInitialContext(Hashtable<?, ?> environment) {
            return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
                (proxy, method, args) -> method.getName().equals("lookup") ? BOUND.get(String.valueOf(args[0])) : null);
        }
    }

    @After
    public void reset() throws Exception {
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
    }

    @Test
    public void lookupResolvesTheTargetThroughJndiAndRegistersItsServerEntry() throws Exception {
        Calculator calculator = new Calculator();
        MemoryContextFactory.BOUND.put("ejb/Calculator", calculator);
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream(("<JaNETConfiguration><ServerMap><default>"
            + "<InitialContextFactory>" + MemoryContextFactory.class.getName() + "</InitialContextFactory>"
            + "<ProviderURL>memory://local</ProviderURL></default></ServerMap></JaNETConfiguration>").getBytes()));
        String entry = Calculator.class.getName();
        assertNull(CommonConfig.getConfig().getServerConfigMap().getServerConfig(entry));

        assertSame(calculator, new EjbContext().lookup(Calculator.class, "ejb/Calculator"));
        assertNotNull(CommonConfig.getConfig().getServerConfigMap().getServerConfig(entry));
    }
}
