package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.tcp.TcpChannel;
import com.dorrotor.janet.channels.tcp.TcpStreamHandler;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.TcpServerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts the server channel of each registered URL and builds URLs, tcp ones included.
 */
public class ChannelFactory {
    /** The running tcp channels. */
    private static List channels = new ArrayList();

    private ChannelFactory() { }

    /**
     * A tcp URL starts a TcpChannel on its port, handing each request to the handler. An http URL
     * is served by the servlet, so it needs the web server enabled in the configuration.
     */
    public static void register(URL url, ChannelHandler handler, TcpServerConfig config)
        throws RemoteException
    {
        if (url.getProtocol().equalsIgnoreCase(ChannelConfig.PROTOCOL_TCP)) {
            TcpChannel channel = new TcpChannel();
            // getPort is -1 when the URL names no port. The full URL text is passed along as well.
            channel.start(url.getPort(), url.toExternalForm(), handler, config);
            // Added only after start returns, so a channel that failed to start is never shut down
            // here. The list is guarded by its own lock.
            synchronized (channels) {
                channels.add(channel);
            }
        }
        else if (url.getProtocol().equalsIgnoreCase(ChannelConfig.PROTOCOL_HTTP)) {
            // Nothing is started or recorded for http. This only checks that the web server will
            // run.
            if (!CommonConfig.getConfig().getRunWebserver())
                throw new RemoteException("The web server must be enabled to serve " + url.toExternalForm());
        }
        else {
            throw new RemoteException("Unsupported channel protocol: " + url.toExternalForm());
        }
    }

    /** Asks every channel to stop, then waits for each. */
    public static void closeAll()
    {
        synchronized (channels) {
            // All stop requests go out before any wait, so the channels stop side by side rather
            // than one after another.
            for (Iterator i = channels.iterator(); i.hasNext();)
                ((TcpChannel) i.next()).shutdown();
            for (Iterator i = channels.iterator(); i.hasNext();)
                ((TcpChannel) i.next()).awaitStop();
            // Cleared so that a later closeAll finds nothing to stop. The lock is held throughout,
            // so register waits until closing ends.
            channels.clear();
        }
    }

    /** tcp URLs get the tcp stream handler, any other the JDK's own. */
    public static URL createUrl(String url) throws MalformedURLException
    {
        // 4 is the length of "tcp:". The JDK has no handler for tcp, so new URL(url) would throw
        // MalformedURLException for it.
        if (url.regionMatches(true, 0, ChannelConfig.PROTOCOL_TCP + ":", 0, 4))
            return new URL(null, url, new TcpStreamHandler());
        return new URL(url);
    }
}
