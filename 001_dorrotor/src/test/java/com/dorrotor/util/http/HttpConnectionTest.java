package com.dorrotor.util.http;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HttpConnectionTest {
    static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString();
    }

    /** Two requests in a row: the second goes over the kept-alive connection of the first. */
    @Test(timeout = 10000)
    public void sendsRequestsAndReadsRepliesOverOneKeptAliveConnection() throws Exception {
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
            SocketConnection reused = HttpConnection.factory.connect("127.0.0.1", server.getAddress().getPort(), true);
            assertEquals(3, reused.useCount);
        } finally {
            server.stop(0);
        }
    }
}
