package com.dorrotor.janet.channels;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The client channel over HTTP against a local server that asks for Basic or Digest. */
public class AuthenticatorTest {
    static final String CHALLENGE = "Digest realm=\"janet\", qop=\"auth\", nonce=\"a1b2c3\", opaque=\"xyz\"";

    HttpServer server;
    String scheme;
    String authorization;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", scheme.equals("Digest") ? CHALLENGE : "Basic realm=\"janet\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                authorization = auth;
                byte[] reply = body.toString().toUpperCase().getBytes();
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String call(String method) throws Exception {
        scheme = method;
        ChannelConfig config = new ChannelConfig();
        config.setUrl(ChannelFactory.createUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/Echo.rem"));
        config.setEncoding("binary");
        config.setSession(new Credentials(method, "", "user", "secret"));
        ChannelTransport client = new ChannelTransport(config);
        OutputStream out = client.getRequestStream();
        out.write("ping".getBytes());
        byte[] reply = new byte[4];
        new DataInputStream(client.getResponseStream()).readFully(reply);
        client.close();
        return new String(reply);
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes()))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test(timeout = 10000)
    public void basicSendsUserAndPassword() throws Exception {
        assertEquals("PING", call("Basic"));
        assertEquals("Basic dXNlcjpzZWNyZXQ=", authorization);
    }

    @Test(timeout = 10000)
    public void digestAnswersTheChallenge() throws Exception {
        assertEquals("PING", call("Digest"));
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
        while (m.find())
            f.put(m.group(1), m.group(2));
        String ha1 = md5("user:janet:secret");
        String ha2 = md5("POST:" + f.get("uri"));
        assertEquals(md5(ha1 + ":a1b2c3:" + f.get("nc") + ":" + f.get("cnonce") + ":auth:" + ha2), f.get("response"));
        assertEquals("xyz", f.get("opaque"));
        assertEquals("user", f.get("username"));
    }

    @Test(timeout = 10000)
    public void bestPicksBasicWhenThatIsAllTheServerOffers() throws Exception {
        scheme = "Basic";
        ChannelConfig config = new ChannelConfig();
        config.setUrl(ChannelFactory.createUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/Echo.rem"));
        config.setSession(new Credentials("Best", "", "user", "secret"));
        assertEquals("Basic dXNlcjpzZWNyZXQ=", Authenticator.select(config).answer("Basic realm=\"janet\""));
        assertNull(Authenticator.select(config).answer(null));
    }
}
