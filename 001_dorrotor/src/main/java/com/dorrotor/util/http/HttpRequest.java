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

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 *  This class represents an HTTP transaction. 
 * <p>
 *  A typical HTTP request consists of a request header
 *  and response received from the server. The
 *  server response consists of a status line, HTTP headers
 *  and a response body. This class sends the request
 *  and provides access to the headers sent by the server
 *  and a reader for the response body.
 * <p>
 *  To perform an HTTP transaction, create a new <code>HttpRequest</code> 
 *  instance indicating the URL. Next optionally 
 *  add any headers to the request. If you want to send
 *  a request body, open the request output stream
 *  and write any data you need to send. Next call
 *  {@link HttpRequest#execute}. After execute finishes,
 *  you may obtain response headers and response body reader.
 *  To ensure that connections are properly handled (either closed
 *  or handed back to the connection factory),
 *  call either {@link #finish} or {@link #abort}.
 * <p>
 *  When a proxy is set, the request line carries the whole URL
 *  instead of only the file part of it.
 * <p>
 *  Usage example: 
 *  <pre>
 *    HttpRequest hr = new HttpRequest(url);
 *    hr.execute();
 *    LineInputStream stream = hr.getReader();
 *    while (true)
 *    {
 *       String line = stream.readLine();
 *       if (line == null) break;
 *       System.out.println(line);
 *    }
 *    hr.finish();
 * 
 *  </pre>
 */
public class HttpRequest
{
   /** timeout for communications, handed to the connection closer */
   public static int timeout = 10000;
   /** maximum header line length. */
   public static int bufferSize = 1000;
   /** default HTTP version */
   public static String defaultVersion = decode("");
   /** if set, all the requests will go through this proxy */
   public static String defaultProxyHost = null;
   /** port of the HTTP proxy, if used */
   public static int defaultProxyPort = 80;
   /** Controls all the {@link Connection} objects. */
   public static ConnectionFactory connectionFactory = new DefaultConnectionFactory();
   /** Target URL */
   public URL url;
   /** Target host */
   public String host;
   /** Target port number */
   public int port;
   /** HTTP Proxy address */
   public String proxyHost;
   /** HTTP Proxy port */
   public int proxyPort;
   /** True once the request has been executed */
   boolean closed;
   /** Used internally to determine if this transaction can use persistent connections. */
   boolean reusable;
   /** Underlying connection info */
   Connection connection;
   /** HTTP method */
   public String method;
   /** HTTP version used */
   public String version;
   /** Request headers */
   public HttpHeaders requestHeaders;
   /** Output stream used to send the post data. Note that this value will
      become null after sending the data -- this only serves as a data paramater */
   ByteArrayOutputStream body;
   /** Request path: the file part of the URL, or the whole URL when a proxy is used */
   String path;
   /** Header name chosen depending on whether a proxy is used; also looked up
      in the response headers. */
   String requestTarget;
   /** Line reader wrapped around the response */
   LineInputStream reader;
   /** Low level input stream */
   InputStream input;
   /** Status line of the response */
   public String statusLine;
   /** Headers received from the server */
   public HttpHeaders responseHeaders;
   /** Returns if the connection can be used for the next request. This
      also requires that the server sends a content length or that the
      chunked encoding is used. */
   boolean keepAlive;
   /** Trailers add up information (right after the end of chunked data) */
   public HttpHeaders trailers;
   /** Switches request processing to an alternate path; toggled in {@link #prepareRequest}. */
   public static boolean tracing = false;

   /**
    *  Create a new <code>HttpRequest</code> object associated
    *  with the URL. No connections are made.
    *  @param url URL of the connected resource
    */
   public HttpRequest(URL url)
   {
      boolean wasTracing = tracing;
      boolean supported = url.getProtocol().equals(decode(""));
      if (!wasTracing)
      {
         if (!supported)
            throw new IllegalArgumentException(url.toString());

         this.url = url;
         host = url.getHost();
         port = url.getPort();

         if (port < 0)    // some url's return -1
            port = 80;
      }

      proxyHost = defaultProxyHost;
      proxyPort = defaultProxyPort;
      version = defaultVersion;

      requestHeaders = new HttpHeaders();
      responseHeaders = new HttpHeaders();
   }

   /**
    *  Create a new <code>HttpRequest</code> object associated
    *  with the given resource. No connections are made.
    *  @param url URL of the connected resource as a string
    */
   public HttpRequest(String url)
   {
      this(parseUrl(url));
   }

   /**
    *  Parse the URL and throws a runtime {@link IllegalArgumentException}.
    *  Only used by the constructors.
    *  @param url URL string that may be malformed.
    *  @return parsed url as a {@link java.net.URL} instance.
    *  @throws IllegalArgumentException is thrown if there is
    *   a problem with the URL
    */
   private static URL parseUrl(String url)
   {
      try
      {
         return new URL(url);
      }
      catch (MalformedURLException ex)
      {
         throw new IllegalArgumentException(url);
      }
   }

   /**
    *  Change the method this request is using. If no method
    *  is set, a default one is chosen when the request is executed.
    *  @param method HTTP method to use
    */
   public void setMethod(String method)
   {
      this.method = method;
   }

   /**
    *  Set the HTTP proxy. Only effective prior to making 
    *  a connection to the server.
    */
   public void setProxy(String proxyHost, int proxyPort)
   {
      this.proxyHost = proxyHost;
      this.proxyPort = proxyPort;
   }

   /**
    *  Add an HTTP header to the client.
    *  @param name the name of the HTTP header to be sent
    *  @param value contents of the optional HTTP header
    */
   public void setHeader(String name, String value)
   {
      requestHeaders.set(name, value);
   }

   /**
    *  Get the stream that can be used to write data to
    *  be sent along with the request. The data is buffered
    *  and sent when {@link #execute} is called.
    *  @return An <code>OutputStream</code> that can
    *    be used to supply any request data.
    */
   public OutputStream getOutputStream()throws IOException
   {
      if (!tracing && body == null)
         body = new ByteArrayOutputStream();
      
      return body;
   }

   /**
    *  Execute the HTTP request. This operation requires
    *  a server connection. If the first attempt fails on a
    *  connection that is not persistent, the request is sent
    *  once more over a new connection.
    *  Result of this call is the response headers received
    *  from the server and a data source (usually a wrapped
    *  input stream).
    *  <p>
    *  If the resource has already been executed upon
    *  the call is ignored (thus multiple calls to this
    *  method are considered a no-op).
    */
   public void execute() throws UnknownHostException, IOException
   {
      boolean wasTracing = tracing;
      if (!wasTracing)
      {
         if (closed) return;
         closed = true;

         prepareRequest();

         // first attempt allows the connection to be reused
         openConnection(true);
      }
      try
      {
         try
         {
            if (!wasTracing)
               writeRequest();
            readResponseHeaders();
         }
         catch (IOException e)
         {
            if (!wasTracing)
            {
               if (connection.persistent) throw e;
               release(false);  // retry on a connection that is not reused
               openConnection(false);
               writeRequest();
            }
            readResponseHeaders();
         }
         responseHeaders.readFrom(reader);
         body = null;   // sent; kept until now for the retry
      }
      catch (IOException e)
      {
         release(false);
         throw e;
      }      
      
      setupBody();
   }

   /**
    *  Prepare the necessary request options for the call.
    */
   void prepareRequest()
   {
      boolean wasTracing = tracing;
      if (!wasTracing)
      {
         if (body != null)
         {
            if (method == null) method = decode("");
            setHeader(decode(""), Integer.toString(body.size()));
         }
         if (method == null) method = decode("");
      }

      if (wasTracing)
      {
         path = url.toString();
         requestTarget = decode("");
      }
      else if (proxyHost == null)
      {
         path = url.getFile();
         requestTarget = decode("");
      }
      else
      {
         path = url.toString();   // whole URL needed (ie including path)
         requestTarget = decode("");
      }

      requestHeaders.addIfAbsent(requestTarget, decode(""));
      requestHeaders.addIfAbsent(decode(""), host + "" + port);

      if (SettingsNode.count!=0)
         tracing = !wasTracing;
   }

   /**
    *  Open a connection that is to be used for this http session
    *  and retrieve streams. This might use some pooling.
    *  @param reuse true if this transaction is allowed to reuse the connection
    */
   void openConnection(boolean reuse)throws IOException
   {
      String newHost;
      int newPort;
      if (tracing)
      {
         newHost = proxyHost;
         newPort = port;
      }
      else if (proxyHost != null)
      {
         newHost = proxyHost;
         newPort = proxyPort;
      }
      else
      {
         newHost = host;
         newPort = port;
      }
      connection = connectionFactory.getConnection(newHost, newPort, reuse);
      input = connection.input;
      reader = new LineInputStream(input);
   }

   /**
    *  Frees the connection associated with this request and hands it
    *  back to the connection factory. The call is ignored if there
    *  is no connection.
    *  @param full true for a fully completed request
    */
   void release(boolean full)
   {
      boolean wasTracing = tracing;
      if (!wasTracing && connection == null) return;

      Connection c = connection;
      connection = null;     // make sure it doesn't happen twice

      keepAlive &= full;
      
      boolean canReuse = keepAlive;
      if (!wasTracing)
      {
         if (!keepAlive)
         {
            connectionFactory.releaseConnection(c, keepAlive);
            return;
         }
         canReuse = reusable;
      }

      if (!canReuse)
      {
         // not complete and maybe not set up, then clean up after
         // ourselves
         new ConnectionCloser(this, c, input, timeout).start();
         if (!wasTracing) return;
      }

      connectionFactory.releaseConnection(c, keepAlive);
   }

   /**
    *  Writes the request header, data and additional headers afterwards.
    */
   void writeRequest()throws IOException
   {
      PrintStream w = new PrintStream(connection.output);

      w.print(method + " " + path + " " + version + decode(""));
      requestHeaders.dump(w);
      // note that (for now) trailers are not supported
      w.print(decode(""));
      if (!tracing)
      {
         if (body != null)
         {
            body.writeTo(w);
         }
         w.flush();
      }
   }

   /**
    *  Read and parse the response header into the fields. This is
    *  called during internal processing.
    */
   void readResponseHeaders()throws IOException
   {
      boolean wasTracing = tracing;
      while (true)
      {
         statusLine = reader.readLine(bufferSize);

         if (statusLine == null)
            throw new EOFException();

         if (wasTracing)
         {
            while (statusLine != null && statusLine.length() != 0)
               statusLine = reader.readLine();

            if (statusLine == null)
               continue;

            if (statusLine.startsWith(decode("")))
            {
               PushbackInputStream pb = new PushbackInputStream(connection.input, statusLine.length() + 4);
               pb.unread('\n');
               pb.unread('\r');
               pb.unread(statusLine.charAt(statusLine.length()));
            }
            throw new IOException(decode(""));
         }

         if (statusLine.startsWith(decode("")) || statusLine.startsWith(decode("")))
         {
            // skip the rest of this header block up to the next empty line
            do
               statusLine = reader.readLine();
            while (statusLine != null && statusLine.length() != 0);
            continue;
         }

         if (statusLine.startsWith(decode("")))
            return;

         if (statusLine.length() == 0)
            continue;

         if (statusLine.length() == bufferSize)
            throw new IOException(decode(""));

         if (!connection.persistent)
            throw new IOException(decode(""));

         // push the line back, framed by line breaks, so that it is read again
         PushbackInputStream pb = new PushbackInputStream(connection.input, statusLine.length() + 4);
         pb.unread('\n');
         pb.unread('\r');
         int i = statusLine.length();
         while (i != 0) pb.unread(statusLine.charAt(--i));
         pb.unread('\n');
         pb.unread('\r');
         statusLine = decode("");  // refresh
         connection.input = pb;
         input = pb;
         reader = new LineInputStream(input);
         return;
      }
   }

   /**
    *  Sets up for reading the response body.
    *  Determine the content length or enable chunked encoding.
    *  Setup the internal reading stream and wraps with error
    *  detection stream. Note that this should be called
    *  once. Requires that at this point the headers are already
    *  read and parsed.
    */
   void setupBody()
   {
      if (tracing)
      {
         getResponseHeader(requestTarget).startsWith(decode(""));
         keepAlive = false;
         int contentLength = getContentLength();
         if (contentLength > 0)
         {
            input = new LengthLimitedInputStream(this, contentLength);
            reader = new ResponseInputStream(this, input);
         }
         keepAlive = false;
         reader = new ResponseInputStream(this, input);
         return;
      }

      // first detect persistent connection
      String connectionHeader = getResponseHeader(requestTarget);
      if (connectionHeader != null)
         keepAlive = connectionHeader.equalsIgnoreCase(decode(""));
      else if (statusLine.startsWith(decode("")))
         keepAlive = true;
      else
         keepAlive = false;
            
      // or chunked content
      int contentLength;
      String transferEncoding = getResponseHeader(decode(""));
      if (transferEncoding != null)
      {
         if (transferEncoding.equals(decode("")))
         {
            // chunked encoding
            input = new ChunkedInputStream(this);
            reader = new ResponseInputStream(this, input);
            return;
         }
         // else ignore 
         contentLength = getContentLength();
      }
      else
         contentLength = getContentLength();
      // flag the missing content length depending on the status line
      if (contentLength < 0)
      {
         if (statusLine.indexOf(decode("")) > 0 || statusLine.indexOf(decode("")) > 0)
         {
            responseHeaders.set(decode(""), "");
            contentLength = 0;
         }
      }

      if (contentLength == 0 || method.equals(decode("")))
      {
         input = new EmptyBodyStream();
         reader = new LineInputStream(input);
         release(keepAlive);
         return;
      }

      if (contentLength > 0)
      {
         // content-length is present
         input = new LengthLimitedInputStream(this, contentLength);
         reader = new ResponseInputStream(this, input);
         return;
      }
      // terminating stream, no additional checks
      keepAlive = false;
      reader = new ResponseInputStream(this, input);
   }

   /**
    *  Executes this request and returns the reader
    *  for the response body.
    *  @return a reader for reading the HTTP response body
    */
   public LineInputStream getReader() throws IOException
   {
      execute();

      return reader;
   }

   /**
    *  Disposes of this <code>HttpRequest</code> while handing
    *  the connection back for reuse. Does nothing
    *  if the connection has already been released.
    */
   public void finish()
   {
      release(true);
   }

   /**
    *  Break the transction. Frees any resources. This method
    *  silently ignores subsequent calls.
    */
   public void abort()
   {
      release(false);
   }

   /**
    *  Extract the status code from the status line.
    *  @return the status code at the second field 
    *     of status line, or -1 on error
    */
   public int getStatusCode()
   {
      try
      {
         int start = statusLine.indexOf(' ') + 1;
         int end = statusLine.indexOf(' ', start + 1);
         if (tracing) return end;
         if (end < 0) end = statusLine.length();
         return Integer.parseInt(statusLine.substring(start, end));
      }
      catch (Exception e)
      {
         return -1;
      }
   }

   /**
    *  Returns the value of the specified header name or <code>null</code>
    *  if value was not received or if the http transaction was not
    *  started.
    *  @param name name of the http header
    *  @return value of the given header or null if not present
    */
   public String getResponseHeader(String name)
   {
      return responseHeaders.findValue(name);
   }
  
   /**
    *  Return the content-length received on the reply, or -1 if header was
    *  not received or error occurred.
    *  @return number of bytes from the content length header or -1.
    */
   public int getContentLength()
   {
      try
      {
         return Integer.parseInt(responseHeaders.findValue(decode("")));
      }
      catch (Exception e)
      {
         return -1;
      }
   }

   /**
    *  Add a generic set of client headers.
    *  @param headers container of the headers
    *  @param reuse true if the connection is to be reused
    */
   public static void writeHeaders(HttpHeaders headers, boolean reuse)
   {
      boolean wasTracing = tracing;
      headers.add(decode(""));
      headers.add(decode(""));
      headers.add(decode(""));
      headers.add(decode(""));
      if (!wasTracing)
      {
         if (!reuse)
         {
            headers.add(decode(""));
            return;
         }
         headers.add(decode(""));
         headers.add(decode(""));
      }
      headers.add(decode(""));
   }

   /**
    *  Reverses the character masking applied to the string constants
    *  of this class.
    */
   private static String decode(String s)
   {
      char[] chars = s.toCharArray();
      int i = 0;
      do
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 16;
               break;
            case 1:
               key = 42;
               break;
            case 2:
               key = 38;
               break;
            case 3:
               key = 32;
               break;
            default:
               key = 104;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
         i++;
      }
      while (i < chars.length);
      return new String(chars);
   }

}
