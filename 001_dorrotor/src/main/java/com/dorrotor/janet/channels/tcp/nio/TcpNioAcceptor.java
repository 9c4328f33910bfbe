/*
 * Accepts TCP connections on one port with a single selector thread, pairs each accepted socket
 * with a pooled TcpConnectionHandler and queues that handler for a WorkerPool. start() must run
 * first: it copies the config, binds a non-blocking server channel, fills the handler pool, starts
 * the workers and then starts a thread running run(). stop() sets a flag and wakes the selector,
 * so run() leaves its loop and closeResources() closes the selector, channel and workers.
 * awaitStop() then joins that thread. The caller of start()/stop() and the accept thread share
 * these fields.
 */
package com.dorrotor.janet.channels.tcp.nio;

import com.dorrotor.janet.channels.ChannelListener;
import com.dorrotor.janet.channels.tcp.BoundedPool;
import com.dorrotor.janet.channels.tcp.TcpConnectionHandler;
import com.dorrotor.janet.channels.tcp.WorkerPool;
import com.dorrotor.janet.configuration.TcpServerConfig;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 *
 * TcpNioAcceptor creates a Selector to do non-blocking I/O on its 
 * ServerSocketChannel. It uses the standard java.nio channel and
 * selector classes.
 *
 * The channel is bound based on the configuration values passed into the 
 * start() method. 
 *
 * Each accepted connection is attached to a handler taken from the
 * connection pool and placed into the requestQueue for the worker pool.
 */
public class TcpNioAcceptor implements Runnable{

    

    /** Last size argument passed to both pools. */
    private static final int DEFAULT_POOL_SIZE = 100;

    private Selector selector = null;
    private WorkerPool workers = null;
    /**
     * Handed to the WorkerPool along with connectionPool; run() puts each handler that has a
     * socket attached into it.
     */
    private BoundedPool requestQueue = null;
    /**
     * Holds reusable handlers. run() takes one per accepted socket and puts it back when
     * requestQueue refuses it.
     */
    private BoundedPool connectionPool = null;
    private Thread thread = null;
    private int port;
    private String threadName;
    private ChannelListener connectionFactory;

    /**
     * Copied from TcpServerConfig in start(). The startup log reads them before that copy, so a
     * first start() logs 0 for each.
     */
    private int tcpBacklog,
        minThreadPoolSize,
        maxThreadPoolSize,
        minTPThreadsAvailable,
        tpIdleIntervalSeconds,
        requestQueueInitialSize,
        requestQueueMaxSize,
        poolInitialSize,
        poolMaxSize;

    /**
     * Written by stop() on the caller's thread and read once per loop pass by the accept thread.
     */
    private boolean stopped = false;
    private ServerSocketChannel serverChannel = null;

    /**
     * Nothing is set up here; instanceCount grows only while SettingsNode.count is non-zero.
     */
    public TcpNioAcceptor()
    {
        if (SettingsNode.count != 0) {
            instanceCount++;
        }
    }
        
    public void start(int port, String threadName, ChannelListener connectionFactory,TcpServerConfig config) {
        // Logged before the fields below are assigned
        if (Log.isEnabled(Log.VERBOSE, Log.STARTUP)) {
            Log.log(Log.VERBOSE, Log.STARTUP, decodeString("") + threadName + decodeString("") + port);
            Log.log(Log.VERBOSE, Log.STARTUP, decodeString("") + tcpBacklog + decodeString("") + minThreadPoolSize
                    + decodeString("") + maxThreadPoolSize + decodeString("") + minTPThreadsAvailable
                    + decodeString("") + tpIdleIntervalSeconds + decodeString("") + requestQueueInitialSize
                    + decodeString("") + requestQueueMaxSize + decodeString("") + poolInitialSize
                    + decodeString("") + requestQueueMaxSize);
        }
        try {

            this.port = port;
            this.threadName = threadName;
            this.connectionFactory = connectionFactory;
            
            // A backlog of 0 or less selects the one-argument bind, which uses the default
            // backlog.
            tcpBacklog = config.getTcpBacklog();
        
            minThreadPoolSize = config.getMinThreadPoolSize();
            maxThreadPoolSize = config.getMaxThreadPoolSize();
            minTPThreadsAvailable = config.getMinTPThreadsAvailable();
            tpIdleIntervalSeconds = config.getTPIdleIntervalSeconds();

            requestQueueInitialSize = config.getTcpRequestQueueInitialSize();
            requestQueueMaxSize = config.getTcpRequestQueueMaxSize();
            // The handler pool gets the same bounds as the request queue. For example, initial 10
            // and max 50 give both pools 10..50, so there are as many handlers as queue slots.
            poolInitialSize = requestQueueInitialSize;
            poolMaxSize = requestQueueMaxSize;

                
            // Create the Selector
            selector = Selector.open();

            // Create the channel for this thread
            serverChannel = ServerSocketChannel.open();
            // Non-blocking I/O used so configure
            serverChannel.configureBlocking(false);
            // A port-only address binds the wildcard address, so every local interface accepts.
            InetSocketAddress socketAddress = new InetSocketAddress(port);
            // bind the socket to the port
            if (tcpBacklog > 0)
                serverChannel.socket().bind (socketAddress, tcpBacklog);
            else
                serverChannel.socket().bind (socketAddress);
            // Register with the selector for accept events
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);

            requestQueue = new BoundedPool(decodeString(""), requestQueueInitialSize, requestQueueMaxSize, DEFAULT_POOL_SIZE);   
            // The handler class is loaded on first use and cached in the static field, so later
            // start() calls skip the lookup.
            connectionPool = new BoundedPool(decodeString(""), poolInitialSize, poolMaxSize, DEFAULT_POOL_SIZE,
                    handlerClass == null ? (handlerClass = loadClass(decodeString(""))) : handlerClass);
            // Pre-fills the pool with poolInitialSize handlers, each wrapping a fresh connection
            // from the listener. A size of 0 creates none.
            for (int i=0; i<poolInitialSize; i++) {
                TcpConnectionHandler connectionHandler = new TcpConnectionHandler(connectionFactory.createConnection());
                connectionPool.put(connectionHandler);
            }

            // Workers start before the accept thread so handlers queued by run() already have
            // consumers.
            workers = new WorkerPool(minThreadPoolSize, maxThreadPoolSize, minTPThreadsAvailable, tpIdleIntervalSeconds, requestQueue, connectionPool);
            workers.startWorkers();
            
            thread = new Thread(this, this.threadName);
            thread.start();

        } catch(Throwable e) {
            // Any setup failure, including the NoClassDefFoundError from loadClass, is logged.
            // Whatever was opened is closed, and the failure is rethrown unchecked with the thread
            // name.
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + threadName + decodeString("") + e.toString());
            }

            closeResources();

            throw new RuntimeException(decodeString("") + threadName + decodeString("") + e.toString());
        }
    }

    public void run() {
        boolean continueLoop;

        stopped = false;
        do {
            // The flag is sampled once per pass; stop() wakes select() so that the next pass sees
            // it.
            continueLoop = !stopped;
            if (continueLoop) {
                try {

                    // select() will block until either 
                    // a) At least one channel is selected(the one registered)
                    // b) The selector's wakeup method is invoked
                    // c) The blocking thread is interrupted
                    selector.select();

                    // fetch list of SelectionKeys that have been selected
                    Set readyKeys = selector.selectedKeys();

                    // The selector never clears selectedKeys itself. Without the remove below, the
                    // same key would be reported again after the next select().
                    Iterator readyItor = readyKeys.iterator();

                    // Walk through the ready keys collection and accept new connections.
                    while (readyItor.hasNext()) {
                        SelectionKey key = (SelectionKey)readyItor.next();
                        // remove key from the Selector's ready collection
                        readyItor.remove();
                        if (key.isAcceptable()) {
                            // Get a socket connection.  
                            Socket socket = ((ServerSocketChannel)key.channel()).socket().accept();

                            // The handler leaves the pool before queuing, so a worker receives it
                            // with its socket already set.
                            TcpConnectionHandler handler = (TcpConnectionHandler)connectionPool.get();
                            handler.setSocket(socket);
                            // A false return from put counts as a rejection. The handler goes back
                            // and the socket is closed, so the client is disconnected rather than
                            // left waiting.
                            if (!requestQueue.put(handler)) {
                                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                                    Log.log(Log.ERROR, Log.LOG_ALL, decodeString(""));
                                }
                                // the connection is dropped: the handler goes back to its pool
                                connectionPool.put(handler);
                                socket.close();
                            }
                        }

                    }

                } catch (IOException e) {
                    // I/O errors are logged and the loop carries on
                    if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                        // An I/O failure on one accept does not stop the thread; the next pass
                        // selects again.
                        Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + threadName + decodeString("") + e.toString());
                    }

                } catch(Throwable e) {
                    // Any other Throwable ends the accept thread after cleanup, and the
                    // RuntimeException propagates out of run().
                    if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                        Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + threadName + decodeString("") + e.toString());
                    }

                    closeResources();

                    throw new RuntimeException(decodeString("") + threadName + decodeString("") + e.toString());
                }
            } else {
                // On stop, cleanup runs on the accept thread itself, after select() has returned.
                closeResources();
                if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL)) {
                    if (stopped) {
                        Log.log(Log.VERBOSE, Log.LOG_ALL, decodeString("") + threadName + decodeString(""));
                    } else {
                        Log.log(Log.VERBOSE, Log.LOG_ALL, decodeString("") + threadName + decodeString(""));
                    }
                }
                break;
            }
        } while (true);
    }

    /**
     * Requires start() to have opened the selector. wakeup() makes a blocked select() return at
     * once instead of waiting for the next connection.
     */
    public void stop() {
        if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL)) {
            Log.log(Log.VERBOSE, Log.LOG_ALL, decodeString("") + threadName + decodeString(""));
        }
        stopped = true;
        selector.wakeup();        
    }

    /**
     * Reached from a failed start() and from the accept thread. Setting selector to null means a
     * later call skips closing the selector and channel. Setting workers to null makes repeat
     * worker shutdowns no-ops. awaitTermination() blocks until the workers end.
     */
    private void closeResources() {
        if (selector != null) {
            try {
                selector.close();
                selector = null;
                serverChannel.close();
            } catch(IOException e) {
                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                    Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + threadName + decodeString("") + e.toString());
                }
            }
        }

        /* Shutdown the worker pool */
        if (workers != null) {
            workers.shutdown();
            workers.awaitTermination();
            workers = null;
        }
    }

    /**
     * Waits at most 500 ms for run() to finish, then interrupts the thread either way.
     * Interrupting a thread that has already ended has no effect.
     */
    public void awaitStop() {
        try {
            thread.join(500);
            try {
                thread.interrupt();
            } catch(Exception ignore) {
            }
        } catch (InterruptedException e) {
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + threadName + decodeString("") + e.toString());
            }
        }
    }

    /**
     * Incremented by the constructor only under the SettingsNode.count condition shown there.
     */
    public static int instanceCount = 0;

    static Class handlerClass;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, an Error, so start() catches it
     * through its Throwable handler.
     */
    static Class loadClass(String in_name) {
        try {
            return Class.forName(in_name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * XORs each char with an entry of a five-value key, chosen by index modulo 5, and returns the
     * result as a new String. Every log message and pool name here passes through it.
     */
    private static String decodeString(String enc) {
        char array[] = enc.toCharArray();
        int len = array.length;

        int idx = 0;
        do {
            array[idx] = (char) (array[idx] ^ ((char) (new int[] {13, 107, 42, 114, 29}[idx % 5])));
            idx++;
        } while (idx < len);
        return new String(array);
    }
}
