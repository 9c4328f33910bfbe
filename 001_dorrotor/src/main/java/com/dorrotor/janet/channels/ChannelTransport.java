package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.SecureChannel;
import com.dorrotor.janet.channels.secureremoting.SecureSession;
import com.dorrotor.janet.channels.tcp.SocketPool;
import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/** Represents a single client-connection. This class wraps the actual client streams that a channel may use
 * (these streams vary depending on the type of channel, but usually, they are based on
 * java.net.URLConnection or java.net.Socket). The OutputStream is ready to go (request headers are written).
 */
public class ChannelTransport {
    /** Represents the channel configuration. */
    private ChannelConfig context = null;

    /** Represents the output stream to write to. */
    private OutputStream outputStream = null;

    /** Represents the input stream to read from. */
    private InputStream inputStream = null;

    /** Represents the URL connection. if we're using an http protocol */
    private URLConnection urlConnection = null;

    /** Represents the SecureRemoting session to be used. */
    private SecureSession secureChannel = null;

    /** Represents the HttpClient instance in case the URL connection is not used. */
    private HttpConnection httpClient = null;

    /** Represents the client connection. */
    private Socket socket = null;

    /** Represents the TCP address of the connection. */
    private String tcpAddress = null;

    /** Let it default to true. */
    boolean useUrlConnection = true;

    /** 
    * Initilizes this object and the different streams accoridng to the channel described by the
    * context.
    * This is only used to construct a client-side object (i.e. the URL connection should be open
    * after this constructor is called.)
    * The streams should be ready to be used (headers are already writtne and prepared.)
    */
    public ChannelTransport(ChannelConfig context) 
        throws RemoteException
    {
        // The transport may be null. Only a transport named SecureRemoting, in any case, adds a
        // secure session below.
        ChannelBase baseChannel = context.getTransport();
        this.context = context;
        try {
            // Both http and https take this path. Protocol checks here ignore case.
            if (context.getUrl().getProtocol().compareToIgnoreCase("http")==0 ||
                context.getUrl().getProtocol().compareToIgnoreCase("https")==0)
            {
                //
                // Use authenticators.
                //
                Authenticator authenticator = Authenticator.select(context);

                if (useUrlConnection) {
                    //
                    // Connect to the server.
                    //
                    urlConnection = context.getUrl().openConnection();
                
                    //
                    // Authenticate.
                    //
                    urlConnection = authenticator.authenticate(urlConnection);
                
                    //
                    // Prepare other different things.
                    //
                    urlConnection.setDoOutput(true);
                    // This is only tested for null below. The header value itself is read from the
                    // context again.
                    String soapActionToUse = null;
                    if (baseChannel == null) {
                        soapActionToUse = context.getSoapAction();
                    } else {
                        // The transport name is used here only to test for SecureRemoting. It is
                        // overwritten below, so the SOAPAction header always comes from the
                        // context.
                        soapActionToUse = baseChannel.getName();
                        //
                        // Check for secureRemoting.
                        //
                        if (soapActionToUse.equalsIgnoreCase("SecureRemoting")) {
                            //
                            // Get the current remote key use for the services.
                            //
                            secureChannel = ((SecureChannel)baseChannel).getRemoteKey();
                        
                            //
                            // Prepare the URLConnection to be used.
                            //
                            if (secureChannel != null) {
                                // The secure session may hand back a different connection object,
                                // which replaces the one opened and authenticated above.
                                urlConnection = secureChannel.prepareConnection(
                                    context, 
                                    urlConnection);

                                //
                                // Since the object changed, we reauthenticate.
                                //
                                urlConnection = authenticator.authenticate(urlConnection);
                            }
                        }
                        soapActionToUse = context.getSoapAction();
                    }
                    //
                    // Were using .Net soap headers.
                    //
                    if (soapActionToUse != null)
                        urlConnection.setRequestProperty("SOAPAction", context.getSoapAction());

                    //
                    // Set the proper content-type.
                    //
                    urlConnection.setRequestProperty("Content-Type", context.getContentType());

                    //
                    // Open the output stream.
                    //
                    if (secureChannel == null) {
                        // Every request property must be set before this call, because it connects
                        // and URLConnection then rejects further properties. It also needs the
                        // doOutput set above.
                        outputStream = urlConnection.getOutputStream();
                    } else {
                        // With a secure session the body is written through the session's stream
                        // rather than straight to the URL connection.
                        outputStream = secureChannel.getOutputStream();
                    }

                    //
                    // Set the name of the protocol connection 
                    //
                    context.setMethodName(ChannelConfig.PROTOCOL_HTTP);
                    
                    // The input stream is left null here, so getInputStream opens the response on
                    // first use, after the body has been written.
                    return;
                }

                //
                // Otherwise use the http client.
                //
                httpClient = new HttpConnection(context.getUrl());
                
                //
                // Select the correct authenticator.
                //
                httpClient = authenticator.authenticate(httpClient);
                
                //
                // Write the request headers.
                //
                if (context.getSoapAction() != null) {
                    // Headers go in before the body stream is taken.
                    httpClient.setRequestHeader("SOAPAction", context.getSoapAction());
                }

                //
                // Set the proper content-type.
                //
                httpClient.setRequestHeader("Content-Type", context.getContentType());

                //
                // Open the output stream.
                //
                outputStream = httpClient.getRequestBody();
                
                //
                // Set the appropriete method name.
                //
                context.setMethodName(ChannelConfig.PROTOCOL_HTTP);
                
                // The input stream stays null, so getResponseStream executes the request when
                // first asked.
                return;
            }

            // tcp URLs built through ChannelFactory.createUrl carry the tcp stream handler.
            if (context.getUrl().getProtocol().compareToIgnoreCase("tcp")==0) {
                //
                // Set the tcp address before anything else.
                //
                tcpAddress = context.getUrl().toString();

                if (SocketPool.isPoolingEnabled()) {
                    // A borrowed socket may have been used before. The retry below creates a new
                    // socket instead of borrowing again.
                    socket = SocketPool.borrowSocket(context);
                } else {
                    // getPort is -1 for a URL without a port, which Socket rejects. That failure
                    // is wrapped below like any other.
                    socket = new Socket(context.getUrl().getHost(), context.getUrl().getPort());
                }

                //
                // Disable Nagle's algorithm so small writes are sent immediately.
                //
                socket.setTcpNoDelay(true);
                
                // The message string is only built when this log level is enabled.
                if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL)) {
                    Log.log(Log.VERBOSE, Log.LOG_ALL,
                            "Client connection connected to: " + context.getUrl().toExternalForm());
                }
                // The raw socket streams are taken first because the secure session opens over
                // them.
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                
                // A transport named SecureRemoting must be a SecureChannel. Otherwise the cast
                // throws and leaves as a RemoteException.
                if (baseChannel != null && baseChannel.getName().equalsIgnoreCase("SecureRemoting")) {
                    secureChannel = ((SecureChannel)baseChannel).getRemoteKey();
                    if (secureChannel != null) {
                        // The session must be opened before its wrapped streams are fetched. Both
                        // stream fields then point at the wrapped streams.
                        secureChannel.open(context, outputStream, inputStream);

                        //
                        // Wrap an SecureRemoting input stream with the stream.
                        //
                        inputStream = secureChannel.getInputStream();
                        outputStream = secureChannel.getOutputStream();
                    }
                }

                //
                // Set the appropriete method name.
                //
                context.setMethodName(ChannelConfig.PROTOCOL_TCP);

                //
                // If writing the headers fails, reconnect and retry once.
                //
                try {
                    //
                    // Generate the headers appropretiately.
                    //
                    ChannelHeaders.writeSoapRequestHeader(outputStream, context);
                } catch (RemoteException ex) {
                    // The failed socket and both streams are closed one by one, ignoring errors,
                    // since they are being discarded.
                    try {
                        // Closing a socket also closes its own streams. The separate closes below
                        // reach the secure wrappers, if any.
                        socket.close();
                    } catch (Throwable th) {
                        // Ignore this...
                    }
                    //
                    // On exceptions, we have to recreate everything. The
                    // socket had something wrong with it.
                    //
                    try {
                        outputStream.close();
                    } catch (Throwable th) {
                        // Ignore this...
                    }
                    try {
                        inputStream.close();
                    } catch (Throwable th) {
                        // Ignore this...
                    }
                    // Cleared so that a failed reconnect does not leave closed streams in the
                    // fields.
                    outputStream = null;
                    inputStream = null;
                    if (SocketPool.isPoolingEnabled()) {
                        socket = SocketPool.createSocket(context);
                    } else {
                        socket = new Socket(context.getUrl().getHost(), context.getUrl().getPort());
                    }

                    //
                    // Disable Nagle's algorithm so small writes are sent immediately.
                    //
                    socket.setTcpNoDelay(true);
                    
                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    if (secureChannel != null) {
                        // The same secure session is opened again over the new socket's streams.
                        secureChannel.open(context, outputStream, inputStream);
                        inputStream = secureChannel.getInputStream();
                        outputStream = secureChannel.getOutputStream();
                    }
                    // There is only one retry. A second failure is not caught here and reaches the
                    // outer handler.
                    ChannelHeaders.writeSoapRequestHeader(outputStream, context);
                }
                
                // On the tcp path both streams are now set, and the request header is already
                // written.
                return;
            }

            // Thrown inside the try, so the outer handler logs it and wraps it in another
            // RemoteException.
            throw new RemoteException("unsupported protocol :"+context.getUrl().getProtocol());
        } catch (Exception ex) {
            // Every failure leaves as a RemoteException wrapping the cause, including a
            // RemoteException from writing headers.
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL,
                        "Client connection error: " + context.getUrl().toExternalForm() + " " + ex.toString());
            }
            // The cause is logged only when error logging is on. The wrapped exception is always
            // thrown.
            throw new RemoteException(ex);
        }
    }

    public ChannelConfig getContext() {
        return context;
    }

    /**
     * Later header reads and error messages use the replaced config. Streams already opened keep
     * their connection.
     */
    public void setContext(ChannelConfig context) {
        this.context = context;
    }

    /** Returns the stream which should be written to and everything else should be prepared.
     * The headers were all written and all of the data should be pushed.
     */
    public OutputStream getRequestStream()
        throws RemoteException
    {
        // The same stream on every call. After a full close it is null.
        return outputStream;
    }

    /** 
     * Returns the response stream after its headers have been read.
     */
    public InputStream getResponseStream()
        throws RemoteException
    {
        // Every call reads a response header, also when the stream already exists, as on the tcp
        // path, so call this once per response. Only IOException is wrapped; other exceptions pass
        // through unchanged.
        try {
            //
            // Check if we already pre-read this stream.
            //
            if (inputStream == null) {
                // A URL connection is set only on the http path. The tcp path always arrives here
                // with an input stream.
                if (urlConnection != null) {
                    if (secureChannel == null) {
                        // For a plain URL connection, asking for the response stream is what sends
                        // the request.
                        try {
                            inputStream = urlConnection.getInputStream();
                        } catch (IOException e) {
                            // A .NET peer answers a fault with status 500 and the fault as the body;
                            // any other status stands as the connection's error.
                            inputStream = urlConnection instanceof java.net.HttpURLConnection
                                    && ((java.net.HttpURLConnection) urlConnection).getResponseCode() == 500
                                    ? ((java.net.HttpURLConnection) urlConnection).getErrorStream() : null;
                            if (inputStream == null) {
                                throw e;
                            }
                        }
                    } else {
                        // The decrypting stream is bounded by the Content-Length of this response.
                        // URLConnection reports -1 when the length is unknown.
                        inputStream = secureChannel.getInputStream();

                        //
                        // Set the length of the stream for this transaction.
                        //
                        ((DecryptingInputStream)inputStream).setLimit(urlConnection.getContentLength());
                    }

                    //
                    // Read the headers out.
                    //
                    ChannelHeaders.readResponseHeader(inputStream, context);
                } else {
                    // With neither connection set, the stream stays null here.
                    if (httpClient != null) {
                        //
                        // Execute the request and get the response body.
                        //
                        httpClient.execute();

                        //
                        // Get access to the data.
                        //
                        inputStream = httpClient.getInputStream();
                    }

                    //
                    // Read the headers out.
                    //
                    ChannelHeaders.readResponseHeader(inputStream, context);
                }
            } else {
                //
                // Read the headers out.
                //
                if (inputStream != null) {
                    ChannelHeaders.readResponseHeader(inputStream, context);
                }
            }
        } catch (IOException ex) {
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL,
                        "Client connection error: " + context.getUrl().toExternalForm() + " " + ex.toString());
            }
            throw new RemoteException(ex);
        }
        
        return inputStream;
    }

    /** 
     * Closes an opened client connection, and pools the connection if necessary. Make sure
     * any exceptions are properly thrown here. This will force all of the pending connection 
     * streams closed.
     */
    public void close() 
        throws RemoteException
    {
        // If any step throws, the remaining steps are skipped and the failure leaves as a
        // RemoteException.
        try {
            //
            // Close the url connection's response stream.
            //
            if (urlConnection != null) {
                // Closes only the response stream of the URL connection (after a fault, the error
                // stream that was read); the checks below still run afterwards.
                (inputStream != null && secureChannel == null ? inputStream : urlConnection.getInputStream()).close();
            }

            // With pooling enabled the socket is handed back and the method returns at once, so
            // neither the socket nor the streams are closed here. The http path has no socket.
            if (socket != null && SocketPool.isPoolingEnabled()) {
                // The stream fields still refer to the returned socket's streams after this.
                SocketPool.returnSocket(socket, context);
                return;
            }
            
            // The socket is closed first. The stream fields are then closed as well, which also
            // covers secure wrappers around the socket streams.
            if (socket != null) {
                socket.close();
                // Nulled after closing, so a repeated close skips this step.
                socket = null;
            }
            
            if (inputStream != null) {
                // On the secure tcp path this closes the wrapper stream.
                inputStream.close();
                inputStream = null;
            }
            
            if (outputStream == null) {
                return;
            }
            outputStream.close();
            // After a full tcp close all three fields are null, so calling close again does
            // nothing.
            outputStream = null;
        } catch (Exception ex) {
            if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) {
                Log.log(Log.ERROR, Log.LOG_ALL,
                        "Client error closing stream: " + context.getUrl().toExternalForm() + " " + ex.toString());
            }
            throw new RemoteException(ex);
        }
    }
 }
