package com.dorrotor.janet.webserver;

import static org.junit.Assert.*;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;

public class WebServerTest {

    /**
     * Serves a Hashtable at an http URI on port, with RunWebserver set from the flag.
     */
    static String janetXml(boolean runWebserver, int port) {
        return "<JaNETConfiguration><RunWebserver>" + (runWebserver ? "TRUE" : "FALSE") + "</RunWebserver>"
            + "<WebServerConfig><WebserverPort>" + port + "</WebserverPort></WebServerConfig>"
            + "<ServerMap><java.util.Hashtable><ActivationMode>2</ActivationMode>"
            + "<URI>http://127.0.0.1:" + port + "/JanetServlet/Hashtable</URI></java.util.Hashtable></ServerMap>"
            + "</JaNETConfiguration>";
    }

    static int freePort() throws Exception {
        // Binds on loopback only, with a backlog of 1; the port is released on return.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** The servlet class name is a hidden string, so Jetty refuses the servlet before it opens the port. */
    @Test
    public void startStopsAtHiddenServletClassName() throws Exception {
        int port = freePort();
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream(janetXml(true, port).getBytes("UTF-8")));
        try {
            WebServer.start();
            fail("started without a servlet class");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("No classname"));
        }
        // This bind throws if the failed start left the port held.
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
        // Stop runs even though start failed.
        WebServer.stop();
    }

    /** An http server URI needs RunWebserver; the servlet then serves it. */
    @Test
    public void httpServerUriNeedsRunWebserver() throws Exception {
        int port = freePort();
        // Shuts down any runtime left by an earlier test before init.
        Janet.shutdown();
        try {
            // With RunWebserver FALSE, init must refuse the http URI.
            Janet.init(null, new ByteArrayInputStream(janetXml(false, port).getBytes("UTF-8")));
            fail("http URI registered without the web server");
        } catch (RemoteException expected) {
        }
        // The same map with RunWebserver TRUE must init without a fault.
        Janet.init(null, new ByteArrayInputStream(janetXml(true, port).getBytes("UTF-8")));
        Janet.shutdown();
    }
}
