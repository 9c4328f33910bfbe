package com.dorrotor.util.http;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
* A minimal HTTP client for making direct socket connections to HTTP servers,
* with support for <i>Keep-Alive</i> connections.
* An URL can be opened by passing it to the HttpConnection constructor;
* this sets up the connection details (such as the host
* and remote URL) but does not actually open a socket.
* <p>
* To perform the HTTP request, simply call setProxy() and setRequestHeader()
* as necessary, then call execute().
* When data is being sent to the server, this is written
* to a buffer and sent with the request when it is executed;
* the client can call getRequestBody()
* and write the data <i>before</i> executing the request.
* <p>
* After the request has been executed, response data can be read from
* the InputStream returned by getInputStream().
* When an entirely new request is needed, a new HttpConnection can
* simply be opened for the new URL.
*/
public class HttpConnection {
  public static int DEFAULT_TIMEOUT = 10000;
  public static int MAX_LINE_LENGTH = 1000;
  public static String PROTOCOL_VERSION = "HTTP/1.1";
  public static String DEFAULT_PROXY_HOST = null;
  public static int DEFAULT_PORT = 80;
  public static ConnectionManager factory = new DefaultConnectionManager();

  public URL url;
  public String host;
  public int port;
  public String proxyHost;
  public int proxyPort;
  public String method;
  public String version;
  public HttpHeaders requestHeaders;
  ByteArrayOutputStream requestBody;
  String requestPath;
  String connectionHeaderName;
  SocketConnection socket;
  InputStream rawStream;
  HttpInputStream responseStream;
  boolean connected;
  boolean keepAlive;
  boolean finished;
  public String statusLine;
  public HttpHeaders responseHeaders;
  // valid only if response contained chunked-encoding
  public HttpHeaders trailers;

  /**
  * Creates an HttpConnection to the specified URL.
  * The constructor does not actually make a socket connection;
  * after the connection is created, setProxy() and setRequestHeader() may
  * be called, then execute() should be used to establish the connection.
  */
  public HttpConnection (URL url) {
    if (!url.getProtocol().equals ("http")) {
      throw new IllegalArgumentException (url.toString());
    }
    this.url = url;
    host = url.getHost();
    port = url.getPort();
    if (port < 0) {
      port = 80;
    }
    proxyHost = DEFAULT_PROXY_HOST;
    proxyPort = DEFAULT_PORT;
    version = PROTOCOL_VERSION;
    requestHeaders = new HttpHeaders();
    responseHeaders = new HttpHeaders();
  }

  /** Equivalent to HttpConnection (new URL (url)) */
  public HttpConnection (String url) {
    this (parseUrl (url));
  }

  private static URL parseUrl (String url) {
    try {
      return new URL (url);
    }
    catch (MalformedURLException e) {
      throw (new IllegalArgumentException (url));
    }
  }

  public void setMethod (String method) {
    this.method = method;
  }

  public void setProxy (String host, int port) {
    proxyHost = host;
    proxyPort = port;
  }

  public void setRequestHeader (String name, String value) {
    requestHeaders.set (name, value);
  }

  /**
  * Returns an OutputStream which can be used to send data to the server.
  * Every call returns the same buffer, so all data written to it
  * is sent with the request.
  * The data written to the OutputStream is not actually sent until
  * the request is executed, either by calling getInputStream() or
  * by explicitly calling execute().
  * @return the OutputStream used to write requestBody
  */
  public OutputStream getRequestBody() throws IOException {
    if (requestBody == null) {
      requestBody = new ByteArrayOutputStream();
    }
    return requestBody;
  }

  /**
  * Executes the request which was previously defined.
  * For this method to succeed, requestHeaders must contain all
  * necessary headers, and any desired proxy should have been setup
  * via setProxy().
  * When execute() returns, responseHeaders will have all
  * response headers defined, and the connection will be ready
  * to read data from the InputStream returned by getInputStream().
  */
  public void execute() throws UnknownHostException, IOException {
    // Calling execute() again is a no-op, so getInputStream() can call it every time.
    if (connected) {
      return;
    }
    connected = true;
    prepareRequest();
    openSocket (true);
    IOException firstError = null;
    try {
      writeRequest();
      readResponse();
    } catch (IOException e) {
      firstError = e;
    }
    if (firstError != null) {
      // retry once with a new connection
      try {
        // A retry is made only when the first socket was reused from the pool; a fresh socket that
        // failed rethrows the first error.
        if (socket.active) {
          throw firstError;
        }
        // The stale pooled socket is dropped and the retry forces a new one, which the false
        // argument asks of the factory.
        releaseConnection (false);
        openSocket (false);
        writeRequest();
        readResponse();
      } catch (IOException e) {
        releaseConnection (false);
        throw e;
      }
    }
    try {
      // Headers are parsed after the retry logic, so a failure here is not retried and the socket
      // is discarded.
      responseHeaders.parse (responseStream);
    } catch (IOException e) {
      releaseConnection (false);
      throw e;
    }
    setupResponseStream();
  }


  void prepareRequest()
  {
    // Content-Length is taken from the buffer size now; bytes written to the request body after
    // execute() are not sent.
    if (requestBody != null) {
      if (method == null) {
        method = "POST";
      }
      setRequestHeader ("Content-Length", Integer.toString (requestBody.size()));
    }

    if (method == null) {
      method = "GET";
    }

    if (proxyHost != null) {
      connectionHeaderName = "Proxy-Connection";
      // Through a proxy the request line carries the full URL; directly it carries only the path
      // and query.
      requestPath = url.toString();
    }
    else {
      connectionHeaderName = "Connection";
      requestPath = url.getFile().length() > 0 ? url.getFile() : "/";
    }

    requestHeaders.setIfAbsent (connectionHeaderName, "Keep-Alive");
    // The Host value always includes the port, e.g. "example:80", even for the default port.
    requestHeaders.setIfAbsent ("Host", new StringBuffer().append (host).append (":").append (port).toString());
  }

  void openSocket (boolean allowReuse) throws IOException {
    String toHost = (proxyHost != null) ? proxyHost : host;
    int toPort = (proxyHost != null) ? proxyPort : port;

    socket = factory.connect (toHost, toPort, allowReuse);
    rawStream = socket.input;
    responseStream = new HttpInputStream (rawStream);
  }

  void releaseConnection (boolean alive) {
    // Releasing twice does nothing, because the socket field is cleared on the first call.
    if (socket == null) {
      return;
    }
    SocketConnection con = socket;
    socket = null;
    // A connection can only lose keep-alive here, never gain it.
    keepAlive &= alive;
    if (!keepAlive) {
      factory.release (con, keepAlive);
    }
    else {
      // A live connection whose body is not fully read is handed to a ConnectionReaper with the
      // timeout instead of being returned to the factory at once.
      if (!finished) {
        (new ConnectionReaper (this, con, rawStream, DEFAULT_TIMEOUT)).start();
      }
      else {
        factory.release (con, keepAlive);
      }
    }
  }


  void writeRequest() throws IOException {
    PrintStream out = new PrintStream (socket.output);
    out.print (new StringBuffer().append (method).append (" ").append (requestPath).append (" ").append (version).append ("\r\n").toString());
    requestHeaders.print (out);
    out.print ("\r\n");
    if (requestBody != null) {
      requestBody.writeTo (out);
      // The body is kept after sending, so a retry in execute() sends it again.
    }
    out.flush();
  }


  void readResponse() throws IOException {
    for (;;) {
      statusLine = responseStream.readLine (MAX_LINE_LENGTH);
      if (statusLine == null) {
        throw new EOFException();
      }
      String w = statusLine;
      // Interim 100 Continue responses are skipped together with their header block until the
      // blank line ending it.
      if (w.startsWith ("HTTP/1.1 100") || w.startsWith ("HTTP/1.0 100")) {
        // skip the headers of the interim response
        boolean continued = false;
        for (;;) {
          statusLine = responseStream.readLine (MAX_LINE_LENGTH);
          if ( (statusLine == null) || ( (statusLine.length() == 0) && !continued)) {
            break;
          }
          // a line of MAX_LINE_LENGTH characters goes on in the next read
          continued = (statusLine.length() == MAX_LINE_LENGTH);
        }
        continue;
      }
      else if (w.startsWith ("HTTP/1.")) {
        break;
      }
      else if (w.length() == 0) {
        continue;
      }
      else if (w.length() == MAX_LINE_LENGTH) {
        throw new IOException ("malformed server response");
      }
      else if (socket.active) {
        // no status line: push the line back and treat it as data of a 200 response
        PushbackInputStream buf = new PushbackInputStream (socket.input, statusLine.length() + 4);
        buf.unread ('\n');
        buf.unread ('\r');
        for (int i = statusLine.length(); --i >= 0; ) {
          buf.unread (statusLine.charAt (i));
        }
        buf.unread ('\n');
        buf.unread ('\r');
        statusLine = "HTTP/1.0 200 OK";
        socket.input = buf;
        rawStream = buf;
        responseStream = new HttpInputStream (rawStream);
        return;
      }
      throw new IOException ("malformed server response");
    }
  }


  void setupResponseStream() {
    String connectionOption = getHeader (connectionHeaderName);
    if (connectionOption != null) {
      keepAlive = connectionOption.equalsIgnoreCase ("Keep-Alive");
    }
    else {
      // Without a connection header, HTTP/1.1 defaults to keep-alive and HTTP/1.0 does not.
      keepAlive = statusLine.startsWith ("HTTP/1.1");
    }

    String transferEncoding = getHeader ("Transfer-Encoding");
    if (transferEncoding != null)
      if (transferEncoding.equals ("chunked")) {
        // Chunked encoding takes precedence over Content-Length; ChunkedInputStream reads from the
        // current responseStream, so it must be built before responseStream is replaced.
        rawStream = new ChunkedInputStream (this);
        responseStream = new ClosingInputStream (this, rawStream);
        return;
      }

    int contentLength = getContentLength();
    // special case for 304 and 204 responses.
    if (contentLength < 0) {
      // indexOf greater than zero requires the code past the version, e.g. "HTTP/1.1 304 Not
      // Modified"; a 304 or 204 has no body even without Content-Length.
      if (statusLine.indexOf ("304") > 0) {
        responseHeaders.set ("Content-Length", "0");
        contentLength = 0;
      }
      else if (statusLine.indexOf ("204") > 0) {
        responseHeaders.set ("Content-Length", "0");
        contentLength = 0;
      }
    }

    // HEAD responses carry headers but no body, whatever Content-Length says.
    if (contentLength == 0 ||
        method.equals ("HEAD")) {
      rawStream = new EmptyInputStream();
      responseStream = new HttpInputStream (rawStream);
      releaseConnection (keepAlive);
      return;
    }

    if (contentLength > 0) {
      rawStream = new LengthLimitedInputStream (this, contentLength);
      responseStream = new ClosingInputStream (this, rawStream);
      return;
    }

    // With no length and no chunking, the body ends only when the server closes, so the connection
    // cannot be reused.
    keepAlive = false;
    responseStream = new ClosingInputStream (this, rawStream);
  }


  /**
  * Returns an InputStream from which the data returned from
  * the server can be read.
  * If <tt>execute()</tt> has not been called yet, this method
  * simply calls it.  Therefore, there is no need to call
  * execute() explicitly.
  */
  public HttpInputStream getInputStream() throws IOException {
    execute();
    return responseStream;
  }


  /**
  * Complete() should be called when client is done with the
  * response's input stream.  It releases the connection so that
  * it can be reused.
  * If complete() is called before extracting all data from the input stream
  * (or closing it manually), then data will be left in the stream.
  */
  public void complete() {
    releaseConnection (true);
  }


  /**
  * Releases the connection without keeping it alive for reuse.
  */
  public void abort() {
    releaseConnection (false);
  }


  /**
  * Determines the numeric status code contained in the server response.
  * Should be called after execute().
  */
  public int getStatusCode() {
    int start, end;
    try {
      start = statusLine.indexOf (' ') + 1;
      // The search for the second space starts one past start; "HTTP/1.1 200 OK" gives "200", and
      // a line with no reason phrase runs to its end.
      end = statusLine.indexOf (' ', start + 1);
      if (end < 0) {
        end = statusLine.length();
      }
      return Integer.parseInt (statusLine.substring (start, end));
    }
    catch (Exception e) {
      // A missing status line or a non-numeric code yields -1.
      return -1;
    }
  }


  /**
  * Returns the value of the specified response header.
  * Should be called after execute().
  */
  public String getHeader (String name) {
    return responseHeaders.getValue (name);
  }


  /**
  * Returns the Content-Length header from the response, or -1
  * if not specified.  Should be called after execute().
  */
  public int getContentLength() {
    try {
      return Integer.parseInt (responseHeaders.getValue ("Content-Length"));
    }
    catch (Exception e) {
      // A missing or non-numeric Content-Length yields -1, which setupResponseStream treats as
      // unknown length.
      return -1;
    }
  }


  /**
  * Removes hop-by-hop headers: Connection, Proxy-Connection, Keep-Alive
  * and Upgrade.  If strict is false, Proxy-Authorization is removed as
  * well; otherwise Proxy-Authenticate, Public and Transfer-Encoding are.
  */
  public static void stripHopByHopHeaders (HttpHeaders headers, boolean strict) {
    headers.removeKey ("Connection");
    headers.removeKey ("Proxy-Connection");
    headers.removeKey ("Keep-Alive");
    headers.removeKey ("Upgrade");
    if (!strict) {
      headers.removeKey ("Proxy-Authorization");
      return;
    }
    headers.removeKey ("Proxy-Authenticate");
    headers.removeKey ("Public");
    headers.removeKey ("Transfer-Encoding");
  }
}
