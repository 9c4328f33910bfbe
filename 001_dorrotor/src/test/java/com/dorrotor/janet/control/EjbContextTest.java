package com.dorrotor.janet.control;

import static org.junit.Assert.*;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class EjbContextTest {

    /** An in-memory JNDI provider: names bound in a table, the environment of the last context kept. */
    public static class MemoryContextFactory implements InitialContextFactory {
        /**
         * Static, so the test can bind names and inspect the environment the runtime passed. The
         * raw Hashtable follows the InitialContextFactory signature.
         */
        static final Hashtable bound = new Hashtable();
        static Hashtable environment;

        public Context getInitialContext(Hashtable env) throws NamingException {
            environment = env;
            // A lazy InitialContext does not initialise itself, so building it does not call back
            // into a factory.
            return new InitialContext(true) {
                public Object lookup(String name) { return bound.get(name); }
            };
        }
    }

    @BeforeClass
    public static void configure() throws Exception {
        // The "default" entry supplies the factory, provider URL and extra properties, and sets
        // PassByReference to false.
        String xml = "<JaNETConfiguration><ServerMap><default><PassByReference>false</PassByReference>"
            + "<InitialContextFactory>" + MemoryContextFactory.class.getName() + "</InitialContextFactory>"
            + "<ProviderURL>memory://127.0.0.1</ProviderURL>"
            + "<PropertySettings><test.realm>janet</test.realm></PropertySettings>"
            + "</default></ServerMap></JaNETConfiguration>";
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void serverEntryResolvedThroughJndi() throws Exception {
        List target = new ArrayList();
        MemoryContextFactory.bound.put("ejb/List", target);
        EjbContext context = new EjbContext();
        // A per-context property must reach the environment alongside the configured ones.
        context.setProperty("test.user", "caller");

        assertSame(target, context.lookup(List.class, "ejb/List"));
        Map env = MemoryContextFactory.environment;
        assertEquals("memory://127.0.0.1", env.get(Context.PROVIDER_URL));
        assertEquals("janet", env.get("test.realm"));
        assertEquals("caller", env.get("test.user"));
        // The lookup registered an entry for the returned object's class. It is passed by
        // reference even though the default says false, and it carries the provider URL.
        ServerConfig entry = CommonConfig.getConfig().getServerConfigMap().getServerConfig(ArrayList.class.getName());
        assertTrue(entry.getPassByReference());
        assertEquals("memory://127.0.0.1", entry.getProviderURL());
    }

    @Test
    public void unboundNameAndWrongTypeRefused() throws Exception {
        MemoryContextFactory.bound.put("ejb/Text", "text");
        EjbContext context = new EjbContext();
        // One name is unbound; the other is bound to a String and not a List. Both must raise
        // RemoteException.
        for (String name : new String[] {"ejb/Missing", "ejb/Text"}) {
            try {
                context.lookup(List.class, name);
                fail(name + " resolved");
            } catch (RemoteException expected) {
            }
        }
    }
}
