package com.dorrotor.janet;

import static org.junit.Assert.*;

import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.configuration.ClientConfig;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.remoting.Counter;
import com.dorrotor.janet.remoting.CounterProxy;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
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

/** JanetServlet in Jetty 5 on loopback behind Basic and Digest, and over secure remoting, called by a client proxy. */
public class JanetServletTest {
    static Server server;
    static String base;
    static final String COUNTER = Counter.class.getName();

    @BeforeClass
    public static void start() throws Exception {
        Janet.shutdown();
        File webapp = Files.createTempDirectory("web").toFile();
        File dir = new File(webapp, "WEB-INF/classes/com/dorrotor/janet");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "janet.xml"))) {
            out.write("<JaNETConfiguration><RemotingVersion>11</RemotingVersion>"
                + "<ServerMap><default><EncryptAlgorithm>3des</EncryptAlgorithm></default><" + COUNTER + "><ActivationMode>1</ActivationMode>"
                + "<AssemblyName>Counters</AssemblyName></" + COUNTER + "></ServerMap>"
                + "<ClientMap><default><EncryptAlgorithm>3des</EncryptAlgorithm></default><" + COUNTER + "><ActivationMode>1</ActivationMode>"
                + "<AuthUserid>caller</AuthUserid></" + COUNTER + "></ClientMap></JaNETConfiguration>");
        }
        server = new Server();
        SocketListener listener = (SocketListener) server.addListener(new InetAddrPort("127.0.0.1", 0));
        ServletHttpContext context = (ServletHttpContext) server.getContext("/");
        context.setResourceBase(webapp.getPath());
        context.addServlet("JanetServlet", "/JanetServlet/*", JanetServlet.class.getName()).setInitOrder(1);
        secured("/basic/*", new BasicAuthenticator());
        secured("/digest/*", new DigestAuthenticator());
        server.start();
        base = "http://127.0.0.1:" + listener.getServerSocket().getLocalPort() + "/";
    }

    static void secured(String path, org.mortbay.http.Authenticator authenticator) throws Exception {
        ServletHttpContext context = (ServletHttpContext) server.getContext(path);
        HashUserRealm realm = new HashUserRealm("janet");
        realm.put("caller", "secret");
        realm.addUserToRole("caller", "caller");
        context.setRealm(realm);
        context.setAuthenticator(authenticator);
        context.addSecurityConstraint("/*", new SecurityConstraint("janet", "caller"));
        context.addHandler(new SecurityHandler());
        context.addServlet("JanetServlet", "/JanetServlet/*", JanetServlet.class.getName());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        Janet.shutdown();
    }

    static int add(String path, String format) throws Exception {
        ClientConfig client = CommonConfig.getConfig().getClientConfig(COUNTER);
        client.setURI(base + path + "JanetServlet/Counter.rem");
        client.setFormat(format);
        return new CounterProxy(COUNTER).add("abc", 3, 2.0, new int[] {4, 5});
    }

    @Test(timeout = 20000)
    public void credentialsAnswerTheServersChallenge() throws Exception {
        ClientConfig client = CommonConfig.getConfig().getClientConfig(COUNTER);
        try {
            client.setAuthPassword("secret");
            client.setAuthMethod("Basic");
            assertEquals(18, add("basic/", "binary"));
            client.setAuthMethod("Digest");
            assertEquals(18, add("digest/", "soap"));
            client.setAuthPassword("wrong");
            try {
                add("digest/", "binary");
                fail("wrong password let through");
            } catch (RemoteException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("401"));
            }
        } finally {
            client.setAuthMethod("none");
        }
    }

    @Test(timeout = 30000)
    public void secureRemotingOverHttp() throws Exception {
        ServerConfig server = CommonConfig.getConfig().getServerConfig("default");
        ClientConfig client = CommonConfig.getConfig().getClientConfig("default");
        try {
            server.setEncryptProtocol(ChannelBase.SECURE_REMOTING);
            client.setEncryptProtocol(ChannelBase.SECURE_REMOTING);
            assertEquals(18, add("", "binary"));
        } finally {
            server.setEncryptProtocol("none");
            client.setEncryptProtocol("none");
        }
    }
}
