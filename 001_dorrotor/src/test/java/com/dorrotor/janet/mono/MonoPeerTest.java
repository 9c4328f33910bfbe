package com.dorrotor.janet.mono;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.control.Janet;
import org.junit.AfterClass;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The runtime against a real .NET remoting peer: the C# peer of the test resources, compiled with mcs
 * and run under Mono, is called by the Java client proxies and calls the Java runtime in turn.
 */
public class MonoPeerTest {
    static File dir;
    static Process server;
    static int tcpPort, httpPort;

    /**
     * %s takes the Echo entries that make Java serve it. It is empty when Java is only the client.
     * Every type is in assembly "peer" to match the C# types.
     */
    static final String CONFIG = "<JaNETConfiguration><RemotingVersion>20</RemotingVersion>"
            + "<ServerMap><com.dorrotor.janet.mono.Echo><AssemblyName>peer</AssemblyName>%s</com.dorrotor.janet.mono.Echo>"
            + "<com.dorrotor.janet.mono.Item><AssemblyName>peer</AssemblyName><PassByReference>false</PassByReference></com.dorrotor.janet.mono.Item>"
            + "<com.dorrotor.janet.mono.Counter><AssemblyName>peer</AssemblyName></com.dorrotor.janet.mono.Counter>"
            + "</ServerMap><ClientMap><default><Format>binary</Format></default></ClientMap></JaNETConfiguration>";

    @BeforeClass
    public static void startPeer() throws Exception {
        dir = Files.createTempDirectory("mono").toFile();
        try (InputStream in = MonoPeerTest.class.getResourceAsStream("/mono/Peer.cs")) {
            Files.copy(in, new File(dir, "Peer.cs").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Success is judged by peer.exe existing. The captured output appears in the failure
        // message.
        List<String> out = run(60, "mcs", "-out:peer.exe", "-r:System.Runtime.Remoting", "Peer.cs");
        assertTrue("mcs: " + out, new File(dir, "peer.exe").isFile());
        tcpPort = freePort();
        httpPort = freePort();
        // The peer prints "ready" once both its ports listen. Waits up to 30 s for that line.
        server = start("mono", "peer.exe", "server", "" + tcpPort, "" + httpPort);
        assertEquals("ready", next(server, 30));
        // Shut down first: init on a running runtime keeps the old settings.
        Janet.shutdown();
        Janet.init(null, new ByteArrayInputStream(String.format(CONFIG, "").getBytes("UTF-8")));
    }

    @AfterClass
    public static void stopPeer() {
        Janet.shutdown();
        if (server != null)
            server.destroyForcibly();
    }

    @Test(timeout = 90000)
    public void javaCallsMonoOverTcpBinary() throws Exception {
        callMono("tcp://127.0.0.1:" + tcpPort, "binary");
    }

    @Test(timeout = 90000)
    public void javaCallsMonoOverTcpSoap() throws Exception {
        callMono("tcp://127.0.0.1:" + tcpPort, "soap");
    }

    @Test(timeout = 90000)
    public void javaCallsMonoOverHttpSoap() throws Exception {
        callMono("http://127.0.0.1:" + httpPort, "soap");
    }

    /** U+07FF (lead byte 0xDF) and U+1F600 (a surrogate pair, four bytes in UTF-8) go to Mono and come back. */
    @Test(timeout = 30000)
    public void textOutsideThreeByteUtf8SurvivesTheBinaryFormat() throws Exception {
        // U+07FF is the two bytes DF BF in UTF-8. U+1F600 is two Java chars but one four-byte
        // UTF-8 sequence.
        String s = "\u07FF\uD83D\uDE00";
        assertEquals("Hello " + s, new EchoProxy("tcp://127.0.0.1:" + tcpPort + "/Echo.rem", "binary", false).greet(s));
    }

    /** Server-activated calls of every kind, then a client-activated instance called once. */
    static void callMono(String base, String format) throws Exception {
        EchoProxy echo = new EchoProxy(base + "/Echo.rem", format, false);
        assertEquals("Hello Java", echo.greet("Java"));
        assertEquals(5, echo.add(2, 3));
        assertEquals(2.5, echo.half(5.0), 0);
        assertArrayEquals(new int[]{3, 2, 1}, echo.reverse(new int[]{1, 2, 3}));
        Item item = new Item();
        item.name = "x";
        item.count = 41;
        Item bumped = echo.bump(item);
        assertEquals("x!", bumped.name);
        assertEquals(42, bumped.count);
        // The counter lives on the peer: starting at 9, the calls return 10 and then 11.
        ICounter counter = echo.newCounter(9);
        assertEquals(10, counter.next());
        assertEquals(11, counter.next());
        try {
            echo.fail("boom");
            fail("no fault");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("boom"));
        }
        // Client-activated: the base URL without an object URI creates a new instance on the peer.
        assertEquals("Hello again", new EchoProxy(base, format, true).greet("again"));
    }

    @Test(timeout = 90000)
    public void monoCallsJavaOverTcp() throws Exception {
        int port = freePort();
        // With these entries the child runtime serves Echo on this port.
        String echo = "<ActivationMode>2</ActivationMode><URI>tcp://127.0.0.1:" + port + "/Echo.rem</URI>";
        File work = Files.createTempDirectory(dir.toPath(), "java").toFile();
        Files.write(new File(work, "janet.xml").toPath(), String.format(CONFIG, echo).getBytes("UTF-8"));
        StringBuilder cp = new StringBuilder();
        // Absolute paths, because the child runs in another working folder.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            cp.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp.toString(), "com.dorrotor.janet.Main");
        // Working folder "work", so the child reads the janet.xml written there. Its output goes
        // to out.txt.
        Process java = pb.directory(work).redirectErrorStream(true).redirectOutput(new File(work, "out.txt")).start();
        try {
            // Waits until the port accepts connections. Fails early if the child has exited.
            waitForPort(port, java);
            String tcp = "tcp://127.0.0.1:" + port;
            monoCalls(tcp + "/Echo.rem", "binary");
            monoCalls(tcp + "/Echo.rem", "soap");
            monoCalls(tcp, "binary", "cao");
        } finally {
            java.destroyForcibly();
        }
    }

    /** JanetServlet in Jetty 5 serves the Java Echo to the Mono client over HTTP with SOAP. */
    @Test(timeout = 90000)
    public void monoCallsJavaOverHttp() throws Exception {
        int port = freePort();
        String base = "http://127.0.0.1:" + port + "/janet";
        File root = Files.createTempDirectory(dir.toPath(), "web").toFile();
        // Placed under WEB-INF/classes, so the web application's class path holds
        // com/dorrotor/janet/janet.xml.
        File config = new File(root, "WEB-INF/classes/com/dorrotor/janet/janet.xml");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), String.format(CONFIG, "<ActivationMode>2</ActivationMode><URI>" + base + "/Echo.rem</URI>").getBytes("UTF-8"));
        // Stops the class-level runtime, so the servlet starts one from the web configuration.
        Janet.shutdown();
        Server jetty = new Server();
        try {
            jetty.addListener(new InetAddrPort("127.0.0.1", port));
            ServletHttpContext context = (ServletHttpContext) jetty.getContext(null, "/");
            context.setResourceBase(root.getPath());
            // Init order 1 loads the servlet when Jetty starts, not on the first request.
            context.addServlet("janet", "/janet/*", "com.dorrotor.janet.JanetServlet").setInitOrder(1);
            jetty.start();
            monoCalls(base + "/Echo.rem", "soap");
            monoCalls(base, "soap", "cao");
        } finally {
            jetty.stop();
            Janet.shutdown();
            // Restores the runtime the other tests in this class expect.
            Janet.init(null, new ByteArrayInputStream(String.format(CONFIG, "").getBytes("UTF-8")));
        }
    }

    /** Runs the Mono client against a Java Echo and checks each call, the Java exception arriving as a fault. */
    static void monoCalls(String... args) throws Exception {
        List<String> expected = Arrays.asList("greet=Hello Mono", "add=5", "half=2.5", "reverse=3,2,1", "bump=x!42", "counter=10,11");
        List<String> lines = run(60, concat(new String[]{"mono", "peer.exe", "client"}, args));
        // Compares only the first six lines. Any extra or missing output shows in the message.
        assertEquals(Arrays.toString(args) + lines, expected, lines.subList(0, Math.min(lines.size(), expected.size())));
        assertTrue(lines.toString(), lines.size() > 6 && lines.get(6).startsWith("fail!") && lines.get(6).contains("boom"));
    }

    static String[] concat(String[] a, String[] b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * At most 150 attempts × 100 ms = 15 s.
     */
    static void waitForPort(int port, Process p) throws Exception {
        for (int i = 0; i < 150; i++) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                assertTrue("runtime exited", p.isAlive());
                Thread.sleep(100);
            }
        }
        fail("runtime not listening on " + port);
    }

    /** Starts a process in the work folder; its output lines are queued by a daemon thread. */
    static Process start(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // Registered before the reader starts, so next() finds the queue at once.
        queues.put(p, lines);
        Thread t = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
                for (String l; (l = r.readLine()) != null; )
                    lines.add(l);
            } catch (Exception ignore) {
            }
            // A NUL line marks the end of output. next() turns it into null.
            lines.add("\0");
        });
        t.setDaemon(true);
        t.start();
        return p;
    }

    static final java.util.Map<Process, BlockingQueue<String>> queues = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns null on timeout or at the end-of-output marker.
     */
    static String next(Process p, int seconds) throws Exception {
        String l = queues.get(p).poll(seconds, TimeUnit.SECONDS);
        return l == null || l.equals("\0") ? null : l;
    }

    /** Runs a process to its end (killed after the given seconds) and returns its output lines. */
    static List<String> run(int seconds, String... cmd) throws Exception {
        Process p = start(cmd);
        try {
            // Waits for the exit first, then drains the lines, allowing up to 5 s for each.
            assertTrue("timed out: " + Arrays.toString(cmd), p.waitFor(seconds, TimeUnit.SECONDS));
            List<String> out = new ArrayList<String>();
            for (String l; (l = next(p, 5)) != null; )
                out.add(l);
            return out;
        } finally {
            // Runs even when an assertion fails, so no process or queue is left behind.
            p.destroyForcibly();
            queues.remove(p);
        }
    }
}
