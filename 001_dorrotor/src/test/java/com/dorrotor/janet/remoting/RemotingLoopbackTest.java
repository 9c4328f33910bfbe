package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.control.Janet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import static org.junit.Assert.*;

/** The runtime serving Java objects over TCP on loopback, called through client proxies. */
public class RemotingLoopbackTest {
    static int port;
    static String url;

    static String entry(Class c, int mode, String extra) {
        return "<" + c.getName() + "><ActivationMode>" + mode + "</ActivationMode><URI>" + url + c.getSimpleName()
            + ".rem</URI>" + extra + "</" + c.getName() + ">";
    }

    @BeforeClass
    public static void start() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        url = "tcp://127.0.0.1:" + port + "/";
        String lease = "<AssemblyName>Counters</AssemblyName><LeaseTime>1</LeaseTime><LeaseUnit>0</LeaseUnit>"
            + "<RenewOnCallTime>1</RenewOnCallTime><RenewOnCallUnit>0</RenewOnCallUnit>";
        String xml = "<JaNETConfiguration><RemotingVersion>11</RemotingVersion><LeaseManagerPollTime>1</LeaseManagerPollTime>"
            + "<LoggingSettings><LogFile>target/janet-test.log</LogFile><LogLevel>0</LogLevel><LogFilter>0</LogFilter></LoggingSettings>"
            + "<ServerMap>" + entry(Counter.class, 1, "<AssemblyName>Counters</AssemblyName>")
            + entry(SharedCounter.class, 2, "<AssemblyName>Counters</AssemblyName>") + entry(OwnCounter.class, 0, lease) + "</ServerMap>"
            + "<ClientMap>" + entry(Counter.class, 1, "<Format>binary</Format>") + entry(SharedCounter.class, 1, "<Format>binary</Format>")
            + entry(OwnCounter.class, 0, "<Format>binary</Format>") + "</ClientMap></JaNETConfiguration>";
        Janet.init(null, new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @AfterClass
    public static void stop() {
        Janet.shutdown();
    }

    @Test(timeout = 20000)
    public void callsServedObjectInBothFormats() throws Exception {
        assertEquals(3 * 2 + 3 + 4 + 5, new CounterProxy(Counter.class.getName()).add("abc", 3, 2.0, new int[]{4, 5}));
        CounterProxy soap = new CounterProxy(Counter.class.getName(), url + "Counter.rem", "soap", false);
        assertEquals(3 * 2 + 3 + 4 + 5, soap.add("abc", 3, 2.0, new int[]{4, 5}));
    }

    @Test(timeout = 20000)
    public void serverExceptionArrives() throws Exception {
        try {
            new CounterProxy(Counter.class.getName()).fail("not today");
            fail("no fault");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not today"));
        }
    }

    @Test(timeout = 20000)
    public void activationModes() throws Exception {
        CounterProxy single = new CounterProxy(Counter.class.getName());
        single.add("", 1, 1.0, new int[0]);
        assertEquals(1, single.add("", 1, 1.0, new int[0]));

        new CounterProxy(SharedCounter.class.getName()).add("", 1, 1.0, new int[0]);
        assertEquals(2, new CounterProxy(SharedCounter.class.getName()).add("", 1, 1.0, new int[0]));

        CounterProxy own = new CounterProxy(OwnCounter.class.getName());
        own.add("", 5, 1.0, new int[0]);
        assertEquals(10, own.add("", 5, 1.0, new int[0]));
        assertEquals(5, new CounterProxy(OwnCounter.class.getName()).add("", 5, 1.0, new int[0]));
    }

    @Test(timeout = 20000)
    public void expiredObjectIsRefused() throws Exception {
        CounterProxy own = new CounterProxy(OwnCounter.class.getName());
        own.add("", 1, 1.0, new int[0]);
        ILease lease = own.getLifetimeService();
        assertTrue(lease.Renew(new TimeSpan(500)).ticks > 0);
        Thread.sleep(3500);
        try {
            own.add("", 1, 1.0, new int[0]);
            fail("expired object still served");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("disconnected"));
        }
    }
}
