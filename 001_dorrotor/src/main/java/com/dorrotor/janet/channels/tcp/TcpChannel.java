/*
 * Runs a TCP server for a ChannelHandler on a port, either by delegating to NioTcpServer or, when
 * JanetProperties.use13IO() is set or java.nio cannot be loaded, with a blocking accept loop of
 * its own. In blocking mode, start opens the ServerSocket and fills a "runnable" TaskQueue with
 * ServerConnection objects. It then starts a ThreadPoolManager that draws from both queues and
 * launches a thread running run(), which pairs each accepted socket with a pooled connection and
 * puts it on the "request" queue. shutdown sets stopRequested and closes the socket so the blocked
 * accept fails and the loop ends, and awaitStop then waits for that thread.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.JanetProperties;
import com.dorrotor.janet.channels.ChannelHandler;
import com.dorrotor.janet.channels.tcp.nio.NioTcpServer;
import com.dorrotor.janet.configuration.TcpServerConfig;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpChannel implements Runnable {
	private static final int DEFAULT_QUEUE_SIZE = 100;

	private ServerSocket serverSocket = null;
	private ThreadPoolManager workerPool = null;
	private TaskQueue requestPool = null;
	private TaskQueue runnablePool = null;
	private Thread thread = null;
	// true until the server socket is opened, and again once shutdown closes it
	private boolean running = true;

	private int port;
	private String name;
	private ChannelHandler channel;
	private int backlog;
	private int minPoolSize;
	private int maxPoolSize;
	private int minAvailable;
	private int idleIntervalSeconds;
	private int requestQueueInitialSize;
	private int requestQueueMaxSize;
	private int runQueueInitialSize;
	private int runQueueMaxSize;

	private boolean useNio = true;

	private NioTcpServer nioServer = null;

	/**
	 * Set by shutdown before it closes the socket, so run() treats the resulting accept failure as
	 * a requested stop rather than an error.
	 */
	private boolean stopRequested = false;

	public void start(int port, String name, ChannelHandler handler, TcpServerConfig config) {
		// First, check whether the 1.3-style I/O is forced rather than
		// the JDK 1.4 new I/O
		if (JanetProperties.use13IO())
			useNio = false;
		else {
			// Use new I/O where available
			useNio = true;
			// ... but test for its availability first
			try {
				Class.forName("java.nio.channels.ServerSocketChannel");
			} catch (Exception e) {
				useNio = false;
			}
		}
		try {
			// Start the appropriate server framework
			if (useNio) {
				nioServer = new NioTcpServer();
				nioServer.start(port, name, handler, config);
			} else {
				// 1.3-style I/O server
				if (Log.isEnabled(Log.VERBOSE, Log.STARTUP)){
				    Log.log(Log.VERBOSE, Log.STARTUP, "TCP Server " + name + " started on port " + port);
				    Log.log(Log.VERBOSE, Log.STARTUP, "backlog=" + backlog + "; pool size=" + minPoolSize + ", " + maxPoolSize + "; min avail=" + minAvailable + "; idle=" + idleIntervalSeconds + "; req queue=" + requestQueueInitialSize + ", " + requestQueueMaxSize + "; run queue=" + runQueueInitialSize + ", " + requestQueueMaxSize);
				}
				this.port = port;
				this.name = name;
				this.channel = handler;
				this.backlog = config.getTcpBacklog();
				this.minPoolSize = config.getMinThreadPoolSize();
				this.maxPoolSize = config.getMaxThreadPoolSize();
				this.minAvailable = config.getMinTPThreadsAvailable();
				this.idleIntervalSeconds = config.getTPIdleIntervalSeconds();
				this.requestQueueInitialSize = config.getTcpRequestQueueInitialSize();
				this.requestQueueMaxSize = config.getTcpRequestQueueMaxSize();
				this.runQueueInitialSize = requestQueueInitialSize;
				this.runQueueMaxSize = requestQueueMaxSize;
				// A backlog of zero or less uses the ServerSocket default.
				if (backlog > 0)
					serverSocket = new ServerSocket(port, backlog);
				else
					serverSocket = new ServerSocket(port);
				// From here on, closeServerSocket will close the socket, including on the failure
				// path below.
				this.running = false;
				// Create comms object pools from which server "requests" and "run" threads can be taken
				requestPool = new TaskQueue("request",
											requestQueueInitialSize,
											requestQueueMaxSize,
											DEFAULT_QUEUE_SIZE);
				// The connection class is loaded once and kept in the static connectionTaskClass
				// for any later start.
				runnablePool = new TaskQueue("runnable",
											runQueueInitialSize,
											runQueueMaxSize,
											DEFAULT_QUEUE_SIZE,
											connectionTaskClass == null 
											? (connectionTaskClass = loadClass("com.dorrotor.janet.channels.tcp.ServerConnection")) 
											: connectionTaskClass);
				// Create enough connection objects to be able to handle at least the initial run queue size
				int numReadObjects = runQueueInitialSize;
				// Pre-creates runQueueInitialSize connections, each bound to its own
				// handler.getNext(), so an accept can take one without constructing it.
				for (int i = 0; i < numReadObjects; i++) {
					ServerConnection task = new ServerConnection(handler.getNext());
					runnablePool.put(task);
				}
				// Create and start the worker thread pool
				workerPool = new ThreadPoolManager(minPoolSize,
												   maxPoolSize,
												   minAvailable,
												   idleIntervalSeconds,
												   requestPool,
												   runnablePool);
				workerPool.startMinThreads();
				// Start the thread to handle server socket accepts
				thread = new Thread(this, name);
				thread.start();
			}
		} catch (Throwable th) {
			if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
				Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + " failed to start: " + th.toString());
			// make sure the server socket is closed
			closeServerSocket();
			// Any failure, such as a port already in use, closes whatever was opened and surfaces
			// as an unchecked exception that carries only the message text.
			throw new RuntimeException("Server " + name + " failed to start: " + th.toString());
		}
	}

	public void run() {
		stopRequested = false;
		boolean done = false;

		while (!done) {
			Throwable error = null;
			try {
				Socket socket = serverSocket.accept();
				ServerConnection conn = (ServerConnection) runnablePool.take();
				conn.setSocket(socket);
				boolean taken = requestPool.put(conn);
				// When put returns false the request queue refused the connection, so it goes back
				// to the pool and the client socket is closed.
				if (!taken) {
					if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
						Log.log(Log.ERROR, Log.LOG_ALL, "Request queue full: connection dropped");
					runnablePool.put(conn);
					socket.close();
				}
			} catch (IOException e) {
				// An IOException, including the one accept throws after shutdown closes the
				// socket, does not end the loop by itself; the stopRequested check below decides.
				error = e;
			} catch (Throwable th) {
				// Any other Throwable is fatal: the socket and worker pool are closed and the
				// error is rethrown.
				error = th;
				done = true;
			}
			if (done) {
				if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
					Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + " ended: " + error.toString());
				// make sure the server socket is closed
				closeServerSocket();
				throw new RuntimeException("Server " + name + " ended: " + error.toString());
			}
			if (!stopRequested) {
				if (error != null) {
					if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
						Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + " had problems handling request: " + error.toString());
				}
			} else {
				done = true;
				closeServerSocket();
				if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
					if (!stopRequested)
						Log.log(Log.VERBOSE, Log.LOG_ALL, "Server " + name + " ended");
					else
						Log.log(Log.VERBOSE, Log.LOG_ALL, "Server " + name + " ended on request");
			}
		}
	}

	public void shutdown() {
		if (!useNio && Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
			Log.log(Log.VERBOSE, Log.LOG_ALL, "Server " + name + ": shutdown requested");
		stopRequested = true;
		if (useNio)
			nioServer.shutdown();
		else {
			try {
				// Marks the socket as closed here so closeServerSocket, called later from run(),
				// does not close it again.
				running = true;
				serverSocket.close();
			} catch (IOException e) {
				if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
					Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + ": unable to close server socket: " + e.getMessage());
			}
		}
	}

	private void closeServerSocket() {
		if (serverSocket != null) {
			try {
				// Skipped when shutdown has already closed the socket. serverSocket is cleared
				// either way unless close throws.
				if (!running)
					serverSocket.close();
				serverSocket = null;
			} catch (IOException e) {
				if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
				    Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + " could not close server socket: " + e.toString());
			}
		}
		if (workerPool != null) {
			// Stops the worker pool and waits for it to finish, then clears it so a second call
			// does nothing.
			workerPool.shutdown();
			workerPool.awaitTermination();
			workerPool = null;
		}
	}

	public void awaitStop() {
		if (useNio)
			nioServer.awaitStop();
		else {
			try {
				// Gives the accept thread up to 500 ms to leave run() before interrupting it.
				thread.join(500);  // wait for 500 ms
				try {thread.interrupt();} catch (Exception ex) {}
			} catch (InterruptedException e) {
				if (Log.isEnabled(Log.ERROR, Log.LOG_ALL))
					Log.log(Log.ERROR, Log.LOG_ALL, "Server " + name + " may not have shutdown correctly: " + e.toString());
			}
		}
	}

	static Class connectionTaskClass;		// cache for loadClass

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error, so callers need no checked
	 * handling.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
