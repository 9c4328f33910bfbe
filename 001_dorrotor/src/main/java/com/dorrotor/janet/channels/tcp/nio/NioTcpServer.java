package com.dorrotor.janet.channels.tcp.nio;

import com.dorrotor.janet.channels.ChannelHandler;
import com.dorrotor.janet.channels.tcp.ServerConnection;
import com.dorrotor.janet.channels.tcp.TaskQueue;
import com.dorrotor.janet.channels.tcp.ThreadPoolManager;
import com.dorrotor.janet.configuration.TcpServerConfig;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * Accepts TCP connections on one thread and hands each socket to a pooled connection object, which
 * is then queued for the worker threads. Sizes and pool limits are read in start(), not in the
 * constructor.
 */
public class NioTcpServer
    implements Runnable
{
    private ServerSocketChannel serverChannel;  // socket channel i/o for NIO

    private Selector selector;                  // class used for connection accept

    // SERVER INFO
    private ChannelHandler source;              // supplies the handler for each connection

    private String name;                        // server name
    private int port;                           // port server is listening on

    private Thread thread;                      // thread running the server

    // queues and worker threads
    private TaskQueue requestQueue;       // accepted connections waiting for a worker

    /**
     * Holds pre-built connection objects; the accept loop takes one per accepted socket, so the
     * accept thread waits in take() when it is empty.
     */
    private TaskQueue runnableQueue;      // connection objects ready to take a socket

    // managed by separate class
    private ThreadPoolManager workerPool;       // threads for handling work

    // THREAD PROPERTIES
    private int backlog;

    // POOL INFO
    private int minPoolSize;                    // minimum number of pool threads

    private int maxPoolSize;

    // ADDITIONAL THREAD PROPERTIES
    private int minAvailableThreads;            // minimum number of threads kept available

    private int idleIntervalSeconds;            // idle interval of pool threads, in seconds

    /**
     * Passed as the idle limit of both queues.
     */
    private static final int DEFAULT_IDLE_LIMIT = 100;

    private int requestQueueInitialSize;        // initial size of the request queue

    private int requestQueueMaxSize;            // maximum size of the request queue

    private int runQueueInitialSize;            // initial size of the runnable queue

    private int runQueueMaxSize;                // maximum size of the runnable queue

    /**
     * Checked by run() only between selects, so shutdown() must also wake the selector for the
     * flag to be seen promptly.
     */
    private boolean stopRequested;              // set to true to request stop.

    static Class runnableClass;
    /**
    * Used for Class.forName()
    */
    static Class loadClass(String className) {
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException nf){
            throw new NoClassDefFoundError(nf.getMessage());
        }
    }


    public NioTcpServer()
    {
        // all properties will be read via a call to start(), which also
        // allocates the queues and the selector
        // initialize variables that are likely to be null
        selector = null;
        workerPool = null;
        requestQueue = null;
        runnableQueue = null;
        thread = null;
        stopRequested = false;
        serverChannel = null;
        // The counter only moves when SettingsNode.toggled is set; many branches below change
        // behaviour once it is non-zero.
        if (SettingsNode.toggled)
        {
            instanceCount++;
        }
    } // NioTcpServer

    public static int instanceCount=0;

    public void start(
        int portNumber,
        String serverName,
        ChannelHandler handler,
        TcpServerConfig cfg)
    {
        // the values logged here are those of the previous start
        int level = Log.isEnabled(Log.VERBOSE, Log.STARTUP) ? 1 : 0;
        if (instanceCount != 0 || level != 0)
        {
            if (instanceCount == 0)
            {
                Log.log(Log.VERBOSE, Log.STARTUP,
                    "NIO TCP Server " + serverName + " starting on port "
                    + portNumber);
                // Raises the level for the detail line so it is written at the same level as the
                // starting message.
                level = 3;
            }
            Log.log(level, 1L,
                "TCP backlog=" + backlog + "; pool size=" + minPoolSize + ", "
                + maxPoolSize + "; min avail=" + minAvailableThreads
                + "; idle=" + idleIntervalSeconds + "; req queue="
                + requestQueueInitialSize + ", " + requestQueueMaxSize
                + "; run queue=" + runQueueInitialSize + ", "
                + requestQueueMaxSize);
        } // if
        // catch errors for cleanup
        try
        {
            // copy properties locally
            port = portNumber;
            name = serverName;
            source = handler;

            // thread size parameters
            backlog = cfg.getTcpBacklog();
            minPoolSize = cfg.getMinThreadPoolSize();
            maxPoolSize= cfg.getMaxThreadPoolSize();
            minAvailableThreads = cfg.getMinTPThreadsAvailable();
            idleIntervalSeconds = cfg.getTPIdleIntervalSeconds();

            // queues get the same size for thread count requirements
            requestQueueInitialSize = cfg.getTcpRequestQueueInitialSize();
            requestQueueMaxSize = cfg.getTcpRequestQueueMaxSize();
            // The runnable queue takes the request queue's sizes, so every queued request can have
            // a connection object ready.
            runQueueInitialSize = requestQueueInitialSize;
            runQueueMaxSize = requestQueueMaxSize;

            // start a new server, create the selector and listen
            // for TCP socket connection accepts
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            InetSocketAddress addr = new InetSocketAddress(port);
            // A backlog of zero or less falls back to the single-argument bind, so the platform's
            // default backlog applies.
            if (instanceCount == 0) {
              if (backlog <= 0)
              {
                  // no backlog configured
                  serverChannel.socket().bind(addr);
              }
              else
              {
                  serverChannel.socket().bind(addr, backlog);
              } // if
            } else {
              serverChannel.socket().bind(addr, backlog);
            }

            // start listening for accepts
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            // the request queue holds accepted connections for the pool
            // threads; the runnable queue holds connection objects that
            // are ready to take a newly accepted socket
            requestQueue = new TaskQueue("request",
                requestQueueInitialSize, requestQueueMaxSize, DEFAULT_IDLE_LIMIT);

            // dynamic runnable (initially created below)
            runnableQueue = new TaskQueue("runnable",
                runQueueInitialSize, runQueueMaxSize, DEFAULT_IDLE_LIMIT,
                runnableClass == null ?
                    runnableClass = loadClass("com.dorrotor.janet.channels.tcp.ServerConnection") :
                    runnableClass);
            // allocate connections in the runnable queue
            for(int x = 0; x < runQueueInitialSize; x++)
            {
                ServerConnection runnable =
                    new ServerConnection(source.createConnectionHandler());
                runnableQueue.add(runnable);
                // When the counter is non-zero, start returns after the first object, before the
                // pool or the accept thread are created.
                if (instanceCount != 0)
                {
                    return;
                }
            } // for

            // new pool
            workerPool = new ThreadPoolManager(minPoolSize, maxPoolSize, minAvailableThreads,
                idleIntervalSeconds, requestQueue, runnableQueue);

            // start some workers
            workerPool.startMinThreads();

            // finally, run
            thread = new Thread(this, serverName);
            thread.start();
        }
        catch(Throwable t)
        {
            // some error must have occurred
            if (instanceCount == 0)
            {
                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                {
                    Log.log(Log.ERROR, Log.LOG_ALL,
                        "Server " + serverName + " failed to start: " + t.toString());
                }
                release();
            }
            throw new RuntimeException("Server " + serverName +
                " failed to start: " + t.toString());
        } // try
    } // start

    /**
     * Runs as a separate thread, accepting connections and queueing them
     * for the worker thread pool.
     */
    public void run()
    {
        Set<SelectionKey> readyKeys;

        // start a new server
        stopRequested = false;

        // loop to scan for add connection (server) and send them into a
        // queue for the thread pool to handle
        while(true)
        {
            // Checked before each select, so a stop request is seen after wakeup() makes select()
            // return.
            if( stopRequested )
            {
                // release and exit if requested to stop
                release();
                break;
            }
            try
            {
                // block
                selector.select();
                readyKeys = selector.selectedKeys();
                if (instanceCount != 0)
                {
                    break;
                }
                for(Iterator i = readyKeys.iterator(); i.hasNext();)
                {
                    SelectionKey key = (SelectionKey)i.next();
                    // The selected-key set is not cleared by the selector, so each key is removed
                    // here or it would come back on the next select.
                    i.remove();
                    // check the type of key
                    if(key.isAcceptable())
                    {
                        // get the socket
                        ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
                        SocketChannel sc = ssc.accept();
                        if (sc == null)
                        {
                            continue;
                        }
                        Socket channel = sc.socket();
                        // transfer the socket to a new connection
                        ServerConnection conn =
                            (ServerConnection)runnableQueue.take();
                        conn.setSocket(channel);
                        // queue the connection onto the request queue
                        // for the pool threads
                        boolean added = requestQueue.add(conn);
                        if (instanceCount != 0 || (!added))
                        {
                            if (instanceCount == 0)
                            {
                            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                            {
                                Log.log(Log.ERROR, Log.LOG_ALL,
                                "Request queue full: connection dropped");
                            } // if
                            }
                            if (!added)
                            {
                                runnableQueue.add(conn);
                                channel.close();
                            }
                        } // if
                    } // if
                } // for

            } // try
            catch(IOException x)
            {
                int level = Log.isEnabled(Log.ERROR, Log.LOG_ALL) ? 1 : 0;
                if (instanceCount != 0 || level != 0)
                {
                    Log.log(level, 17895697L,
                        "Server " + name + " had problems handling request: " + x.toString());
                } // if
            } // catch IOException
            catch(Throwable t)
            {
                // some error must have occurred
                if (instanceCount == 0)
                {
                    if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    {
                        Log.log(Log.ERROR, Log.LOG_ALL,
                            "Server " + name + " ended: " + t.toString());
                    }
                    release();
                }
                throw new RuntimeException("Server " + name +
                    " ended: " + t.toString());
            } // try
        }

        // Exit logging: "ended on request" for a normal stop, a plain "ended" otherwise.
        int level = Log.isEnabled(Log.VERBOSE, Log.LOG_ALL) ? 1 : 0;
        if (instanceCount == 0)
        {
            if (level == 0)
            {
                return;
            }
            if (stopRequested)
            {
                Log.log(Log.VERBOSE, Log.LOG_ALL,
                    "Server " + name + " ended on request");
                return;
            }
            level = 3;
        } // if
        Log.log(level, 17895697L,
            "Server " + name + " ended");
    } // run


    /**
     * Requests the server thread to stop and wakes up the selector.
     */
    public void shutdown()
    {
        int level = Log.isEnabled(Log.VERBOSE, Log.LOG_ALL) ? 1 : 0;
        if (instanceCount != 0 || level != 0)
        {
            if (instanceCount == 0)
            {
                level = 3;
            } // if
            Log.log(level, 17895697L,
                "Server " + name + ": shutdown requested");
        } // if
        stopRequested = true;
        selector.wakeup();
    } // shutdown

    /**
     * Releases the selector, the server channel and the worker thread pool.
     */
    private void release()
    {
        // close the selector and the server channel
        if (instanceCount == 0)
        {
            if (selector != null)
            {
                try
                {
                    selector.close();
                    selector = null;
                    serverChannel.close();
                }
                catch (IOException ioe)
                {
                    if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    {
                        Log.log(Log.ERROR, Log.LOG_ALL,
                            "Server " + name + " could not close selector: " + ioe.toString());
                    }
                }
            }
        }
        // shut down the worker pool
        if (instanceCount == 0) {
            if (workerPool==null) {
                return;
            }
            workerPool.shutdown();
        }

        // then wait for it
        workerPool.awaitTermination();
        workerPool = null;
    } // release

    /**
     * Waits up to half a second for the server thread to end, then
     * interrupts it.
     */
    public void awaitStop()
    {
        try
        {
            thread.join(500);
            try{
                thread.interrupt();
            }catch (Exception ex) {
            }
        } // Thread.join
        catch (InterruptedException ie)
        {
            int level = Log.isEnabled(Log.ERROR, Log.LOG_ALL) ? 1 : 0;
            if (instanceCount != 0 || level != 0)
            {
            Log.log(level, 17895697L,
                "Server " + name + " may not have shutdown correctly: " + ie.toString());
            }
        } // catch InterruptedException
    } // awaitStop
} // NioTcpServer
