package com.dorrotor.util.http;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HttpConnectionTest {
    /**
     * Reads to end of stream and decodes with the platform charset.
     */
    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString();
    }

    /** Two requests in a row: the second goes over the kept-alive connection of the first. */
    @Test(timeout = 10000)
    public void sendsRequestsAndReadsRepliesOverOneKeptAliveConnection() throws Exception {
        // Port 0 lets the system choose a free port; backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = ("got " + readAll(exchange.getRequestBody()) + " as " + exchange.getRequestMethod()).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Echo.rem";
            for (int i = 1; i <= 2; i++) {
                HttpConnection http = new HttpConnection(url);
                http.setRequestHeader("Content-Type", "application/octet-stream");
                http.getRequestBody().write(("call " + i).getBytes());
                assertEquals("got call " + i + " as POST", readAll(http.getInputStream()));
                assertEquals(200, http.getStatusCode());
            }
            // Asking the factory for the same host and port returns the pooled socket: useCount 3
            // means both requests and this lookup used one connection.
            SocketConnection reused = HttpConnection.factory.connect("127.0.0.1", server.getAddress().getPort(), true);
            assertEquals(3, reused.useCount);
        } finally {
            server.stop(0);
        }
    }

    /** A URL with no path asks for "/"; a server that drops the kept-alive connection gets the request again, body included. */
    @Test(timeout = 10000)
    public void rootPathAndRetryAfterDroppedConnectionCarryTheBody() throws Exception {
        // This raw server answers one request per connection and then closes it, so the second
        // request finds its kept-alive socket dropped and must be sent again with its body.
        try (ServerSocket server = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                for (;;) {
                    try (Socket s = server.accept()) {
                        HttpInputStream in = new HttpInputStream(s.getInputStream());
                        String line = in.readLine();
                        byte[] body = new byte[Integer.parseInt(new HttpHeaders(in).getValue("Content-Length"))];
                        in.readFully(body);
                        byte[] reply = (line + " " + new String(body)).getBytes();
                        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length + "\r\n\r\n").getBytes());
                        s.getOutputStream().write(reply);
                    } catch (java.io.IOException e) {
                        // Closing the server socket when the test ends makes accept throw, which
                        // ends this loop.
                        return;
                    }
                }
            });
            // A daemon thread, so one left blocked in accept cannot keep the test JVM running.
            t.setDaemon(true);
            t.start();
            for (int i = 1; i <= 2; i++) {
                HttpConnection http = new HttpConnection("http://127.0.0.1:" + server.getLocalPort());
                http.getRequestBody().write(("call " + i).getBytes());
                // The URL has no path, so the request line the server echoes is "POST / HTTP/1.1".
                assertEquals("POST / HTTP/1.1 call " + i, readAll(http.getInputStream()));
            }
        }
    }
}
