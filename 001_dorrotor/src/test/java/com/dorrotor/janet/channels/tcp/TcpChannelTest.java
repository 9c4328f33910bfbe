package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.channels.ChannelHandler;
import com.dorrotor.janet.channels.ChannelHeaders;
import com.dorrotor.janet.channels.ChannelTransport;
import com.dorrotor.janet.channels.EncryptInfo;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.TcpServerConfig;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TcpChannelTest {
    static final String REQUEST = "request body";

    /** Answers each framed request with its text in upper case. */
    static class UpperCaseHandler implements ChannelHandler {
        byte[] body;

        public void readFrom(InputStream stream, ChannelConfig context) throws Exception {
            // The client announces REQUEST.length() bytes in setRequestLength, so exactly that
            // many are read.
            body = new byte[REQUEST.length()];
            new DataInputStream(stream).readFully(body);
            body = new String(body).toUpperCase().getBytes();
            // The reply length goes into the context before writeTo writes the header from that
            // context.
            context.setResponseLength(body.length);
        }

        public void writeTo(OutputStream stream, ChannelConfig context) throws RemoteException {
            ChannelHeaders.writeRequestHeader(stream, context);
            try {
                stream.write(body);
                stream.flush();
            } catch (java.io.IOException e) {
                throw new RemoteException(e);
            }
        }

        /**
         * Each request gets a fresh handler, so the body field of one request is never overwritten
         * by another.
         */
        public ChannelHandler getNext() { return new UpperCaseHandler(); }
    }

    TcpChannel channel = new TcpChannel();

    /**
     * The server configuration is global. Encryption is reset to "none" so the secure test does
     * not carry over into later tests. Pooled client sockets are closed as well.
     */
    @After
    public void stop() throws Exception {
        channel.shutdown();
        channel.awaitStop();
        SocketPool.closeAllSockets();
        CommonConfig.getConfig().getServerConfig("default").setEncryptProtocol("none");
    }

    /**
     * The port was free when probed. The probe socket is closed before the channel binds to it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /**
     * A small pool keeps the threads started by each test few.
     */
    static TcpServerConfig smallPool() {
        TcpServerConfig config = new TcpServerConfig();
        config.setMinThreadPoolSize(2);
        config.setMaxThreadPoolSize(4);
        config.setTcpRequestQueueInitialSize(4);
        return config;
    }

    /** Sends one framed request over the client transport and returns the reply text. */
    static String call(int port, ChannelBase transport, String encoding) throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.setUrl(ChannelFactory.createUrl("tcp://127.0.0.1:" + port + "/Echo.rem"));
        config.setEncoding(encoding);
        config.setSoapAction("urn:Echo#Call");
        config.setRequestLength(REQUEST.length());
        config.setTransport(transport);
        ChannelTransport client = new ChannelTransport(config);
        OutputStream out = client.getRequestStream();
        out.write(REQUEST.getBytes());
        out.flush();
        InputStream in = client.getResponseStream();
        // Upper-casing the ASCII text keeps its length, so the reply is also 12 bytes.
        byte[] reply = new byte[REQUEST.length()];
        new DataInputStream(in).readFully(reply);
        client.close();
        return new String(reply);
    }

    @Test(timeout = 20000)
    public void nioServerAnswersFramedRequest() throws Exception {
        int port = freePort();
        channel.start(port, "nio", new UpperCaseHandler(), smallPool());
        assertEquals("REQUEST BODY", call(port, null, "binary"));
    }

    @Test(timeout = 30000)
    public void secureKeyExchangeThenEncryptedSoapRequestAndReply() throws Exception {
        // This changes the shared "default" server entry, which stop() restores.
        ServerConfig server = CommonConfig.getConfig().getServerConfig("default");
        server.setEncryptProtocol(ChannelBase.SECURE_REMOTING);
        server.setEncryptAlgorithm("3des");
        int port = freePort();
        channel.start(port, "secure", new UpperCaseHandler(), smallPool());
        // The client transport must use the same protocol and algorithm as the server set above.
        ChannelBase transport = ChannelBase.create(new EncryptInfo(ChannelBase.SECURE_REMOTING, "3des"), true);
        assertEquals("REQUEST BODY", call(port, transport, "soap"));
    }
}
