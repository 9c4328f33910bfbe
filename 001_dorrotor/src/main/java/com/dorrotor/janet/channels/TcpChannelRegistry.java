package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.TcpServerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * this class helps us find/activate/register the 
 * proper tcp channel impl.
 */
public class TcpChannelRegistry {

    /**
     * list of available channels
     */
    private static List channels = new ArrayList();

    /**
     * do not instantiate
     */
    private TcpChannelRegistry() { }


    /**
     * registers a channel with the context. this call
     * will look at the channel and bind the proper impl.
     */
    public static void register
        
        ( URL              url,
          ChannelHandler listener,
          TcpServerConfig    config )
        
        throws RemoteException
    
    {
        
        if (url.getProtocol().equalsIgnoreCase(decode("")))
        {
            // start listening on a specific socket
            //
            com.dorrotor.janet.channels.tcp.TcpChannel channel = new com.dorrotor.janet.channels.tcp.TcpChannel();
            channel.start(url.getPort(), url.toExternalForm(), listener, config);
            channels.add(channel);
        }
        else
        if (url.getProtocol().equalsIgnoreCase(decode("")))
        {
            // the webserver has to be enabled for this protocol
            //
            boolean wantwebserver = CommonConfig.getConfig().getRunWebserver();
            if (!wantwebserver)
            {
                throw new RemoteException(decode(""));
            }
        }
        else   
        {
            throw new RemoteException( decode("")+url.toExternalForm() );
        }
    }

    /**
     * signals all the channels that we are shutting down
     */
    public static void shutdownAll()
    {
        
        // signal the channel to stop
        //
        for (Iterator iter = channels.iterator(); iter.hasNext();)
        {
            com.dorrotor.janet.channels.tcp.TcpChannel channel = (com.dorrotor.janet.channels.tcp.TcpChannel)iter.next();
            channel.shutdown();
        }
        
        // once that is done, we can stop 
        // them safely
        //
        for (Iterator iter = channels.iterator(); iter.hasNext();)
        {
            com.dorrotor.janet.channels.tcp.TcpChannel channel = (com.dorrotor.janet.channels.tcp.TcpChannel)iter.next();
            channel.awaitStop();
        }

        // wipe out the list
        //
        channels.clear();
    }

    /**
     * converts a urlstring to a url object
     * after which we can connect()
     */
    public static URL toUrl(String urlstring)
    throws MalformedURLException
    {
        if((urlstring.substring(0, decode("").length())).compareToIgnoreCase(decode("")) == 0) {
            // this uses the tcp url stream handler
            //
            return new URL(null, urlstring, new com.dorrotor.janet.channels.tcp.TcpStreamHandler());
        }
        else
        {
            // use the java supplied one
            //
            return new URL(urlstring);
        }
    }

    private static String decode(String s) {
        char[] c = s.toCharArray();
        int[] t = new int[5];
        t[0] = 68;
        t[1] = 109;
        t[2] = 59;
        t[3] = 107;
        t[4] = 78;
        int length = c.length;
        int i = 0;
        while (i < length) {
            c[i] ^= t[i % 5];
            i++;
        }
        return new String(c);
    }

}
