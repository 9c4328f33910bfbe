package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mortbay.http.BasicAuthenticator;
import org.mortbay.http.DigestAuthenticator;
import org.mortbay.http.HashUserRealm;
import org.mortbay.http.SecurityConstraint;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.SecurityHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** JanetServlet in Jetty 5 on 127.0.0.1, called by a client proxy over http://. */
public class ServletCallTest {
    Server server;
    String base;
    File config;

    @Before
    public void start() throws Exception {
        start("", null);
    }

    /**
     * Starts the servlet with the given server and client default entries in its janet.xml; with an
     * authenticator, Jetty lets only "user" with password "secret" reach it.
     */
    void start(String defaults, org.mortbay.http.Authenticator authenticator) throws Exception {
        // Tests call start again with their own defaults, so the server from @Before is stopped
        // first.
        if (server != null)
            stop();
        Janet.shutdown();
        File root = Files.createTempDirectory("janet-web").toFile();
        config = new File(root, "WEB-INF/classes/com/dorrotor/janet/janet.xml");
        config.getParentFile().mkdirs();
        // The defaults go into both ServerMap and ClientMap.
        Files.write(config.toPath(), ("<JaNETConfiguration><ServerMap>" + defaults + "<com.dorrotor.janet.channels.Calculator>"
            + "<ActivationMode>1</ActivationMode><AssemblyName>Tests</AssemblyName></com.dorrotor.janet.channels.Calculator>"
            + "</ServerMap><ClientMap>" + defaults + "</ClientMap></JaNETConfiguration>").getBytes());
        server = new Server();
        // Port 0 lets the system choose. The real port is read only after server.start.
        SocketListener listener = (SocketListener) server.addListener(new InetAddrPort("127.0.0.1", 0));
        ServletHttpContext context = (ServletHttpContext) server.getContext(null, "/");
        context.setResourceBase(root.getPath());
        // setInitOrder(1) loads the servlet when the server starts, not on its first request.
        context.addServlet("janet", "/janet/*", "com.dorrotor.janet.JanetServlet").setInitOrder(1);
        if (authenticator != null) {
            HashUserRealm realm = new HashUserRealm("janet");
            realm.put("user", "secret");
            realm.addUserToRole("user", "caller");
            server.addRealm(realm);
            context.setRealmName("janet");
            context.setAuthenticator(authenticator);
            // Covers the servlet path and admits only the role "user" is given above.
            context.addSecurityConstraint("/janet/*", new SecurityConstraint("janet", "caller"));
            // Put first, so the security check runs before the servlet handler.
            context.addHandler(0, new SecurityHandler());
        }
        server.start();
        base = "http://127.0.0.1:" + listener.getServerSocket().getLocalPort() + "/janet/";
    }

    @After
    public void stop() throws Exception {
        server.stop();
        // The servlet runs in this JVM, so its Janet state has to be shut down with the server.
        Janet.shutdown();
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
    }

    @Test(timeout = 30000)
    public void proxyCallsThroughTheServletInBothFormats() throws Exception {
        for (String format : new String[] { "binary", "soap" }) {
            SecureCallTest.CalculatorProxy calculator = new SecureCallTest.CalculatorProxy(base + "Calculator.rem", format);
            assertEquals("echo " + format, calculator.echo(format));
            assertEquals(5, calculator.add(2, 3));
        }
    }

    @Test(timeout = 30000)
    public void secureRemotingCallOverHttp() throws Exception {
        start("<default><EncryptProtocol>secureremoting</EncryptProtocol><EncryptAlgorithm>des</EncryptAlgorithm></default>", null);
        SecureCallTest.CalculatorProxy calculator = new SecureCallTest.CalculatorProxy(base + "Calculator.rem", "binary");
        assertEquals("echo secure", calculator.echo("secure"));
        assertEquals(5, calculator.add(2, 3));
    }

    @Test(timeout = 30000)
    public void credentialsReachAServerThatDemandsThemAndAWrongPasswordIsRefused() throws Exception {
        Object[][] schemes = { { "Basic", new BasicAuthenticator() }, { "Digest", new DigestAuthenticator() } };
        for (Object[] scheme : schemes) {
            for (String password : new String[] { "secret", "wrong" }) {
                start("<default><AuthMethod>" + scheme[0] + "</AuthMethod><AuthUserid>user</AuthUserid><AuthPassword>" + password
                    + "</AuthPassword></default>", (org.mortbay.http.Authenticator) scheme[1]);
                SecureCallTest.CalculatorProxy calculator = new SecureCallTest.CalculatorProxy(base + "Calculator.rem", "binary");
                try {
                    assertEquals(5, calculator.add(2, 3));
                    // Reaching here with "wrong" fails the test: a wrong password must never get
                    // through. The AssertionError is not a RemoteException, so the catch below
                    // does not absorb it.
                    assertEquals(scheme[0] + " with the right password", "secret", password);
                } catch (RemoteException e) {
                    // A refusal is only accepted for the wrong password.
                    assertEquals(scheme[0] + " with a wrong password", "wrong", password);
                    // Jetty's 401 has to reach the caller inside the RemoteException message.
                    assertTrue(e.getMessage(), e.getMessage().contains("HTTP response code: 401"));
                }
            }
        }
    }

    @Test(timeout = 30000)
    public void digestCredentialsStillCallAServerThatDemandsNone() throws Exception {
        // Credentials are configured but no challenge comes, and the call must still go through.
        start("<default><AuthMethod>Digest</AuthMethod><AuthUserid>user</AuthUserid><AuthPassword>secret</AuthPassword></default>", null);
        assertEquals(5, new SecureCallTest.CalculatorProxy(base + "Calculator.rem", "binary").add(2, 3));
    }

    @Test(timeout = 30000)
    public void getAnswersTheStatusPage() throws Exception {
        // A plain GET on the servlet answers with the status page.
        try (InputStream in = new URL(base).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("has been <B>located</B>"));
        }
        // Without the file, the status comes from the Janet.init below, whose only entry has an
        // empty URI.
        config.delete();
        Janet.shutdown();
        Janet.init(null, new ByteArrayInputStream("<JaNETConfiguration><ServerMap><none><URI></URI></none></ServerMap></JaNETConfiguration>".getBytes()));
        try (InputStream in = new URL(base).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("<B>could not be located</B>"));
        }
    }
}
