package com.dorrotor.janet.remoting;

import com.dorrotor.janet.InvocationListener;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.DelegateSerializationHolder;
import com.dorrotor.janet.System.DelegateSerializationHolder$DelegateEntry;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.TcpServerConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.serialization.MethodInvoker;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Hashtable;

import static org.junit.Assert.*;

/** The runtime serving Java objects over TCP on loopback, called through client proxies, in both formats. */
@RunWith(Parameterized.class)
public class RemotingLoopbackTest {
    /**
     * loggedCalls counts matches in the whole file, so tests compare counts taken before and after
     * rather than absolute ones.
     */
    static final String LOG = "target/janet-loopback.log";
    static int port;
    static String url;

    static String entry(Class c, int mode, String extra) {
        return "<" + c.getName() + "><ActivationMode>" + mode + "</ActivationMode><URI>" + url + c.getSimpleName()
            + ".rem</URI>" + extra + "</" + c.getName() + ">";
    }

    /**
     * Every test runs once per format.
     */
    @Parameters(name = "{0}")
    public static Object[] formats() {
        return new Object[]{"binary", "soap"};
    }

    @Parameter
    public String format;
    /**
     * The runtime starts once per format rather than once per test; this holds the format that is
     * currently running.
     */
    static String started;

    @Before
    public void start() throws Exception {
        if (format.equals(started)) {
            return;
        }
        // A change of format shuts down the previous runtime and picks a new port before init.
        if (started != null) {
            Janet.shutdown();
        }
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        url = "tcp://127.0.0.1:" + port + "/";
        // Only OwnCounter gets this lease. expiredObjectIsRefused relies on it running out within
        // its 3.5 s sleep, and the child process relies on a renewal outlasting it.
        String lease = "<AssemblyName>Counters</AssemblyName><LeaseTime>1</LeaseTime><LeaseUnit>0</LeaseUnit>"
            + "<RenewOnCallTime>1</RenewOnCallTime><RenewOnCallUnit>0</RenewOnCallUnit>";
        String client = "<Format>" + format + "</Format>";
        // Server activation modes differ per class, and activationModes checks the resulting
        // behaviour of each one.
        String xml = "<JaNETConfiguration><RemotingVersion>11</RemotingVersion><LeaseManagerPollTime>1</LeaseManagerPollTime>"
            + "<LoggingSettings><LogFile>" + LOG + "</LogFile><LogLevel>3</LogLevel><LogFilter>65536</LogFilter></LoggingSettings>"
            + "<ServerMap>" + entry(Counter.class, 1, "<AssemblyName>Counters</AssemblyName>")
            + entry(SharedCounter.class, 2, "<AssemblyName>Counters</AssemblyName>") + entry(OwnCounter.class, 0, lease)
            + "<" + Adder.class.getName() + "><AssemblyName>Counters</AssemblyName></" + Adder.class.getName() + ">"
            + "<" + com.dorrotor.janet.remoting.sink.Changed.class.getName() + "><AssemblyName>Counters</AssemblyName></"
            + com.dorrotor.janet.remoting.sink.Changed.class.getName() + "></ServerMap>"
            + "<ClientMap>" + entry(Counter.class, 1, client) + entry(SharedCounter.class, 1, client)
            + entry(OwnCounter.class, 0, client) + "<default>" + client + "</default></ClientMap></JaNETConfiguration>";
        Janet.init(null, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        started = format;
    }

    @AfterClass
    public static void stop() throws Exception {
        Janet.shutdown();
        started = null;
        // Binding the port again throws if the runtime still holds it.
        new ServerSocket(port).close();
    }

    @Test(timeout = 20000)
    public void logFollowsLevelAndFilterAndPauses() throws Exception {
        CounterProxy c = new CounterProxy(Counter.class.getName());
        c.add("", 1, 1.0, new int[0]);
        // Earlier tests in this format may already have logged calls, so only the change after
        // this point is checked.
        int calls = loggedCalls();
        assertTrue(calls > 0);
        Janet.disableLogging();
        try {
            c.add("", 1, 1.0, new int[0]);
            assertEquals(calls, loggedCalls());
        } finally {
            Janet.reenableLogging();
        }
        c.add("", 1, 1.0, new int[0]);
        assertEquals(calls + 1, loggedCalls());
    }

    static int loggedCalls() throws Exception {
        String text = new String(Files.readAllBytes(new File(LOG).toPath()));
        // The limit -1 keeps trailing empty pieces, so the count is pieces minus one, e.g. "xAyA"
        // split on "A" gives 3 pieces, so 2 calls.
        return text.split("Start Invoke for " + Counter.class.getName() + ".add", -1).length - 1;
    }

    @Test(timeout = 20000)
    public void callsServedObject() throws Exception {
        // Expects a fresh object: 3 * 2 + "abc".length() + 4 + 5 = 18.
        assertEquals(3 * 2 + 3 + 4 + 5, new CounterProxy(Counter.class.getName()).add("abc", 3, 2.0, new int[]{4, 5}));
    }

    /** Each fault releases its connection: more faults than the server has pool threads, then a good call. */
    @Test(timeout = 20000)
    public void serverExceptionArrives() throws Exception {
        CounterProxy counter = new CounterProxy(Counter.class.getName());
        // Because of <=, this makes one fault more than the default pool size.
        for (int i = 0; i <= Integer.parseInt(TcpServerConfig.DEFAULT_MAX_THREAD_POOL_SIZE); i++) {
            try {
                counter.fail("not today");
                fail("no fault");
            } catch (RemoteException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("not today"));
            }
        }
        // (int) (2 * 1.0) + 0 = 2 on a fresh object, showing the server still answers.
        assertEquals(2, counter.add("", 2, 1.0, new int[0]));
    }

    @Test(timeout = 20000)
    public void objectPassedByReferenceIsCalledBack() throws Exception {
        Adder adder = new Adder();
        // The anonymous listener writes into an array because the local variable must stay
        // effectively final.
        final Method[] seen = new Method[1];
        InvocationListener listener = new InvocationListener() {
            public void preInvocation(Hashtable context, Object target, Method method, Object[] parameters) {
                // The relay call on the served Counter also passes through listeners in this JVM,
                // so only the callback into this Adder is recorded.
                if (target == adder) seen[0] = method;
            }
            public void postInvocation(Hashtable context, Object target, Method method, Object[] parameters, Throwable e, Object r) {
            }
        };
        MethodInvoker.addListener(listener);
        try {
            // Adder.add gives 7 + 100 and relay adds 1, so 108.
            assertEquals(7 + 100 + 1, new CounterProxy(Counter.class.getName()).relay(adder, 7));
        } finally {
            // Removed in finally, so a failing call does not leave the listener active for later
            // tests.
            MethodInvoker.removeListener(listener);
        }
        assertEquals(1, adder.calls);
        assertEquals("add", seen[0].getName());
    }

    /** A listener that refuses the call before it runs: the caller gets the fault, not a result. */
    @Test(timeout = 20000)
    public void listenerRefusalArrivesAsFault() throws Exception {
        InvocationListener listener = new InvocationListener() {
            public void preInvocation(Hashtable context, Object target, Method method, Object[] parameters) {
                throw new SecurityException("refused by listener");
            }
            public void postInvocation(Hashtable context, Object target, Method method, Object[] parameters, Throwable e, Object r) {
            }
        };
        MethodInvoker.addListener(listener);
        try {
            new CounterProxy(Counter.class.getName()).add("", 1, 1.0, new int[0]);
            fail("no fault");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refused by listener"));
        } finally {
            MethodInvoker.removeListener(listener);
        }
    }

    @Test(timeout = 20000)
    public void delegateReceivesEventUntilRemoved() throws Exception {
        // The sink shares its simple name with the listener interface, but the delegate names the
        // interface as its type.
        com.dorrotor.janet.remoting.sink.Changed sink = new com.dorrotor.janet.remoting.sink.Changed();
        DelegateSerializationHolder h = new DelegateSerializationHolder();
        h.m_delegateEntry = new DelegateSerializationHolder$DelegateEntry();
        h.m_delegateEntry.type = Changed.class.getName();
        h.m_delegateEntry.target = sink;
        h.m_delegateEntry.methodName = "onChanged";
        CounterProxy served = new CounterProxy(SharedCounter.class.getName());
        served.subscribe("add_changed", h);
        served.fire(5);
        // After removal, fire(6) reaches no sink, so only 5 is recorded.
        served.subscribe("remove_changed", h);
        served.fire(6);
        assertEquals(java.util.Arrays.asList(new Object[]{new Integer(5)}), sink.received);
    }

    @Test(timeout = 20000)
    public void activationModes() throws Exception {
        CounterProxy single = new CounterProxy(Counter.class.getName());
        single.add("", 1, 1.0, new int[0]);
        // A new object per call: the second add sees none of the first.
        assertEquals(1, single.add("", 1, 1.0, new int[0]));

        // The singleton may already carry totals from earlier tests, so only the step of one
        // between two proxies is checked.
        int shared = new CounterProxy(SharedCounter.class.getName()).add("", 1, 1.0, new int[0]);
        assertEquals(shared + 1, new CounterProxy(SharedCounter.class.getName()).add("", 1, 1.0, new int[0]));

        CounterProxy own = new CounterProxy(OwnCounter.class.getName());
        own.add("", 5, 1.0, new int[0]);
        // The same proxy keeps its object (5 + 5 = 10), while a new proxy below gets a fresh one
        // (5).
        assertEquals(10, own.add("", 5, 1.0, new int[0]));
        assertEquals(5, new CounterProxy(OwnCounter.class.getName()).add("", 5, 1.0, new int[0]));
    }

    @Test(timeout = 20000)
    public void expiredObjectIsRefused() throws Exception {
        CounterProxy own = new CounterProxy(OwnCounter.class.getName());
        own.add("", 1, 1.0, new int[0]);
        ILease lease = own.getLifetimeService();
        // Renew must answer with a positive span.
        assertTrue(lease.Renew(new TimeSpan(500)).ticks > 0);
        // 3.5 s outlasts the lease, so the next call must fault with "disconnected".
        Thread.sleep(3500);
        try {
            own.add("", 1, 1.0, new int[0]);
            fail("expired object still served");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("disconnected"));
        }
    }

    /** A caller in another process renews the lease, and the object outlives its first one. */
    @Test(timeout = 30000)
    public void callerInAnotherProcessRenewsTheLease() throws Exception {
        // Runs this class's main in a child JVM with the same class path, passing the url and
        // format.
        Process caller = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), getClass().getName(), url, format).redirectErrorStream(true).start();
        String out = new String(caller.getInputStream().readAllBytes());
        assertEquals(out, 0, caller.waitFor());
        // main prints the second add's total, 1 + 1 = 2, which holds only if the same object
        // survived.
        assertEquals(out, "2", out.trim());
    }

    /**
     * Client side of callerInAnotherProcessRenewsTheLease. It renews before the same 3.5 s sleep
     * that lets the lease expire in expiredObjectIsRefused.
     */
    public static void main(String[] args) throws Exception {
        url = args[0];
        String own = OwnCounter.class.getName();
        Janet.init(null, new ByteArrayInputStream(("<JaNETConfiguration><ServerMap><" + own + "><AssemblyName>Counters</AssemblyName></" + own
            + "></ServerMap><ClientMap>" + entry(OwnCounter.class, 0, "<Format>" + args[1] + "</Format>") + "</ClientMap></JaNETConfiguration>").getBytes("UTF-8")));
        CounterProxy counter = new CounterProxy(own);
        counter.add("", 1, 1.0, new int[0]);
        counter.getLifetimeService().Renew(new TimeSpan(6000));
        Thread.sleep(3500);
        System.out.println(counter.add("", 1, 1.0, new int[0]));
        Janet.shutdown();
    }
}
