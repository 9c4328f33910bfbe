package com.dorrotor.janet.channels;

import java.net.URL;
import java.util.Hashtable;

/** Represents a single remoting channel.
  */
public class ChannelConfig { 
    /** Shortcut for http urls. */
    public static final String PROTOCOL_HTTP = "http";
    
    /** Shortcut for tcp urls. */
    public static final String PROTOCOL_TCP = "tcp";
    
    /** Represents the default content-type for binary headers and content. */
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";
    
    /** Represents the default content-type for xml headers and content. */
    public static final String CONTENT_TYPE_XML = "text/xml; charset=\"utf-8\"";
    

    /** Represents the url method name. */
    String methodName;

    /** Represents the timeout for a connection. */
    private int timeout;

    /** Represents the number of times a channel will be retried. */
    private int retryCount;

    /** Represents the url of the channel. */
    private URL url;

    /** Tells whether or not the current channel is closed. */
    private boolean closed = false;

    /** Represents the http soap action. */
    String soapAction;

    /** Represents the uri for a given soap header. */
    String uri;

    /** Represents the encoding of the the remoting protocol message. */
    String encoding;

    /** If the http protocol was used, represents the resultant status code of the query. */
    int statusCode;

    /** Represents the contenttype for the body of the current message. */
    String contentType;
    
    /** Represents the currently active management session with the remote server. */
    private Credentials session;

    /** Represents the current transport used by the current ChannelConfig. */
    private ChannelBase transport;

    /** Represents the length of the message body: the request on the client, the response on the server. */
    private int length;

    /** Represents the hashtable of the thread based-contexts. */
    static Hashtable threadContexts = new Hashtable();

    public ChannelConfig() {
    }
    public String toString() {
        // contentType must be set first, since StringBuffer(String) throws on null. The other
        // fields print as "null" when unset.
        StringBuffer buffer = new StringBuffer(contentType);
        buffer.append(" ");
        buffer.append(new String(""+statusCode));
        buffer.append(" ");
        buffer.append(methodName);
        buffer.append(" ");
        buffer.append(uri);
        buffer.append(" ");
        buffer.append(soapAction);
        buffer.append(" ");
        buffer.append(url);
        return buffer.toString();
    }

    public void setUrl(URL url) { this.url = url; }

    public URL getUrl() { return url; }

    public void setTimeout(int timeout) { this.timeout = timeout; }

    public int getTimeout() { return timeout; }

    public void setRetryCount(int retryCount) { this.retryCount = retryCount; }

    public int getRetryCount() { return retryCount; }

    /**
     * No method clears this flag, so a closed config stays closed.
     */
    public void markClosed() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The Hashtable synchronizes each call and is keyed by the calling Thread. A null config
     * throws, because Hashtable rejects null values. Entries are never removed here, so each
     * thread that sets one stays referenced.
     */
    public static void setCurrent(ChannelConfig current) { threadContexts.put(Thread.currentThread(), current); }

    /**
     * Returns null when the calling thread has never set a config.
     */
    public static ChannelConfig getCurrent() { return (ChannelConfig)threadContexts.get(Thread.currentThread()); }

    /** Returns the current status code of this http connection. */
    public int getStatusCode() { return statusCode; }

    /** Sets the status code. */
    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    /** Returns the name of the method being called. */
    public String getMethodName() { return methodName; }

    /** Sets the name of the method being called. */
    public void setMethodName(String methodName) { this.methodName = methodName; }

    /** Returns the current encoding used. */
    public String getEncoding() { return encoding; }

    /** Sets the encoding used. "soap" and "binary" also set the matching content type.
     */
    public void setEncoding(String encoding) { 
        // Matching ignores case, and any other value keeps the current content type. A null
        // encoding throws.
        if (encoding.equalsIgnoreCase("soap"))
            contentType = CONTENT_TYPE_XML; 
        if (encoding.equalsIgnoreCase("binary"))
            contentType = CONTENT_TYPE_BINARY;
        this.encoding = encoding; 
    }

    /** Returns the current action if it is applicable. */
    public String getSoapAction() { return soapAction; }

    /** Sets the action if it is applicable. */
    public void setSoapAction(String soapAction) { this.soapAction = soapAction; }

    /** Returns the current uri if it is applicable. */
    public String getUri() { return uri; }

    /** Sets the uri if it is applicable. */
    public void setUri(String uri) { this.uri = uri; }

    /** Returns the current contentType if it is applicable. */
    public String getContentType() { return contentType; }

    /** Sets the contentType if it is applicable. */
    public void setContentType(String contentType) { 
        // Matching here is exact and case-sensitive, so a differently cased XML type leaves the
        // encoding unchanged. A null content type throws.
        if (contentType.equals(CONTENT_TYPE_XML)) 
            encoding = "soap";
        if (contentType.equals(CONTENT_TYPE_BINARY)) 
            encoding = "binary";
        this.contentType = contentType; 
    }

    /** Sets the current session. */
    public void setSession(Credentials session) {
        this.session = session;
    }

    /** Returns the current session. */
    public Credentials getSession() {
        return session;
    }

    /** Sets the protocol transport. */
    public void setTransport(ChannelBase transport) {
        this.transport = transport;
    }

    /** Represents the current protocol transport that may be used. */
    public ChannelBase getTransport() { return transport; }

    /** Returns the body length of the message, for the framing headers. */
    public int getRequestLength() { return length; }

    public void setRequestLength(int length) { this.length = length; }

    public int getResponseLength() { return length; }

    public void setResponseLength(int length) { this.length = length; }

    public int getContentLength() { return length; }

    public int getPayloadSize() { return length; }

    public URL getAddress() { return getUrl(); }

    public String getFormat() { return getEncoding(); }

    public void setMimeType(String encoding) { setEncoding(encoding); }

    public void setAction(String soapAction) { setSoapAction(soapAction); }

    public String getRequestUri() { return getUri(); }

    public void setRequestUri(String uri) { setUri(uri); }

    public void setObjectUri(String uri) { setUri(uri); }

    public void setInstanceUri(String uri) { setUri(uri); }

    public String getResponseContentType() { return getContentType(); }

    public void setChannelName(String name) { setMethodName(name); }

    public void setCredentials(Credentials session) { setSession(session); }

    public ChannelBase getChannel() { return getTransport(); }

    public void setChannel(ChannelBase transport) { setTransport(transport); }
}
