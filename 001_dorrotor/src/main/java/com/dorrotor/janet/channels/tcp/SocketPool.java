package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.configuration.CommonConfig;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Manages a thread-safe pool of Socket connections, which are stored in
 * vectors keyed by host and port.
 */
public class SocketPool
{
    private SocketPool()
    {
    }
    
    /**
     * Maps a host+port string to a Vector of idle sockets. Every method touching it is
     * synchronized on the class.
     */
    private static Hashtable pools       = new Hashtable();
    private static Vector    idleSockets = new Vector();
    private static boolean   poolingEnabled = true;

    static {
        // Read once at class load; later configuration changes are not seen.
        poolingEnabled = CommonConfig.getConfig().getConnectionPooling();
    }

    public static final String POOL_SIZE_PROPERTY = "JANET_POOL_SIZE";
    public static final int    DEFAULT_POOL_SIZE  = 1;
    /**
     * Number of sockets opened when an address's pool is first created. The JANET_POOL_SIZE system
     * property overrides it; a non-numeric value prints a message and keeps 1.
     */
    public static       int    poolSize           = DEFAULT_POOL_SIZE;
    
    static {
        try {
            Properties prop = System.getProperties();
            String p = prop.getProperty(POOL_SIZE_PROPERTY);
        
            if(p != null) {
                poolSize = (new Integer(p)).intValue();
                System.err.println("Using a pool size of:  " + poolSize);
            }
        }
        catch (Throwable th) {
            System.err.println("Could not set pools size: " + th.getMessage());
        }
    }

    /**
     * @return Whether connection pooling is enabled in the configuration.
     */
    public static boolean isPoolingEnabled()
    {
        return poolingEnabled;
    }

   
    /**
     * Opens a new socket to the configured address.
     *
     * @param config
     * @return The new socket
     * @throws Exception
     */
    public static synchronized Socket createSocket(ChannelConfig config) throws Exception
    {
        Socket s = new Socket(config.getAddress().getHost(),config.getAddress().getPort());
        s.setTcpNoDelay(true);
        return s;
    }
    
    /**
     * Takes a socket from the pool for the configured address, filling the
     * pool first if none exists yet.
     * 
     * @param config
     * @return A socket to the configured address
     * @throws Exception
     */
    public static synchronized Socket borrowSocket(ChannelConfig config) throws Exception
    {
        Socket socket = null;

        Vector sockets;
        
        // Host followed directly by port, e.g. host "h" and port 8080 give "h8080". returnSocket
        // builds the same key.
        String hostAndPort = config.getAddress().getHost().toString() + 
                                                  config.getAddress().getPort();
        sockets = (Vector)pools.get(hostAndPort);

        // The first borrow for an address opens poolSize sockets, keeps the rest, and hands out
        // the first. poolSize must be at least 1, or remove(0) on the empty vector throws.
        if (sockets==null) {
            sockets = new Vector();
            for (int i=0;i<poolSize;i++)
            {
                socket = new Socket(config.getAddress().getHost(),
                                                  config.getAddress().getPort());
                socket.setTcpNoDelay(true);
                sockets.add(socket);
            }
            pools.put(hostAndPort, sockets);
            socket = (Socket)sockets.remove(0);
            return socket;
        }

        // An empty pool opens a fresh socket, which is only tracked once it is handed to
        // returnSocket.
        if(sockets.isEmpty())
        {
            socket = createSocket(config);
            return socket;
        }
        else
        {
            socket = (Socket)sockets.remove(0);
        }
        
        // A null entry exists only if returnSocket was given null.
        if (null == socket) {
            socket = new Socket(config.getAddress().getHost(),
                                                  config.getAddress().getPort());
            socket.setTcpNoDelay(true);
        }
        
        return socket;
    }  
    
    /**
     * Puts a socket back into the pool for the configured address.
     * 
     * @param socket
     * @param config
     * @throws RemoteException
     */
    public static synchronized void returnSocket(Socket socket, ChannelConfig config) throws RemoteException
    {
        Vector sockets = null;
        
        String hostAndPort = config.getAddress().getHost().toString() + 
                                                  config.getAddress().getPort();

        sockets = (Vector)pools.get(hostAndPort);
        
        // Returning to an unseen address creates its pool. A later borrow for that address then
        // skips the pre-fill.
        if (sockets==null) {
            sockets = new Vector();
            pools.put(hostAndPort, sockets);
        }
        
        // Added as given, without checking whether it is closed or already present.
        sockets.add(socket);
    }
                
    /**
     * Closes every pooled socket and empties the pools.
     * 
     * @throws Exception
     */
    public static synchronized void closeAllSockets() throws Exception
    {
         Socket  socket;
         Vector  sockets;
         String  key;
         // Closes the sockets but leaves every key in the map with an empty vector. The next
         // borrow per address opens a single new socket rather than refilling to poolSize.
         Enumeration k   = pools.keys();
         Enumeration e   = null;

         while(k.hasMoreElements()) {
          
            key = (String)k.nextElement();
                
            sockets = (Vector)pools.get(key);

            e = sockets.elements();
                
            while(e.hasMoreElements()) {
                // A close failure on one socket is swallowed so the remaining sockets still get
                // closed.
                try {
                    socket = (Socket)e.nextElement();

                    socket.getInputStream().close();
                    socket.getOutputStream().close();
                    socket.close();
                }
                catch (IOException ex) {
                    // ignore exceptions
                }
            }
            sockets.removeAllElements();
        }
    }
}
