package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Adds the HTTP authorization of a client channel, as its credentials ask: "None", "Basic",
 * "Digest" (answering the server's challenge) or "Best" (the strongest scheme the server offers).
 * Digest and Best first probe the server for its challenge, then return a fresh connection.
 */
public class Authenticator
{
    public static final String NONE = "None";
    public static final String BASIC = "Basic";
    public static final String DIGEST = "Digest";
    public static final String BEST = "Best";

    private static final String CHALLENGE_HEADER = "WWW-Authenticate";
    private static final String AUTHORIZATION_HEADER = "Authorization";

    private ChannelConfig context;
    private String method;

    private Authenticator(ChannelConfig context, String method)
    {
        this.context = context;
        this.method = method;
    }

    /** Without credentials, or without a method in them, nothing is added. */
    public static Authenticator select(ChannelConfig context)
    {
        Credentials credentials = context.getSession();
        String method = (credentials == null || credentials.getMethod() == null) ? NONE : credentials.getMethod();
        return new Authenticator(context, method);
    }

    public URLConnection authenticate(URLConnection connection) throws IOException
    {
        if (method.equalsIgnoreCase(BASIC)) {
            connection.setRequestProperty(AUTHORIZATION_HEADER, basicHeader());
            return connection;
        }
        // Any other method name, like None, leaves the connection unchanged. Names match
        // case-insensitively.
        if (!method.equalsIgnoreCase(DIGEST) && !method.equalsIgnoreCase(BEST))
            return connection;
        String challenge = null;
        // Reading a header field sends the unauthenticated probe request. Key 0 is the status
        // line, so the scan starts at 1 and stops at the first missing key.
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            if (connection.getHeaderFieldKey(i).equalsIgnoreCase(CHALLENGE_HEADER)) {
                String value = connection.getHeaderField(i);
                // A Digest challenge, once held, is kept. Otherwise the latest challenge replaces
                // the one held. So a Digest offer wins over Basic in either order.
                if (challenge == null || !challenge.regionMatches(true, 0, DIGEST, 0, 6))
                    challenge = value;
            }
        }
        String header = answer(challenge);
        // The probed connection has already been used, so the real request needs a new one. With
        // no answer, the request goes out without authorization.
        connection = context.getUrl().openConnection();
        if (header != null)
            connection.setRequestProperty(AUTHORIZATION_HEADER, header);
        return connection;
    }

    public HttpConnection authenticate(HttpConnection connection) throws IOException
    {
        if (method.equalsIgnoreCase(BASIC)) {
            connection.setRequestHeader(AUTHORIZATION_HEADER, basicHeader());
            return connection;
        }
        if (!method.equalsIgnoreCase(DIGEST) && !method.equalsIgnoreCase(BEST))
            return connection;
        connection.execute();
        String challenge = connection.getHeader(CHALLENGE_HEADER);
        // The probe's response is dropped once its challenge header has been read.
        connection.abort();
        String header = answer(challenge);
        connection = new HttpConnection(context.getUrl());
        if (header != null)
            connection.setRequestHeader(AUTHORIZATION_HEADER, header);
        return connection;
    }

    /**
     * The authorization answering a challenge, or null when there is none this method can answer:
     * Digest needs a Digest challenge, Best takes Digest, else Basic.
     */
    String answer(String challenge)
    {
        // 6 and 5 are the lengths of "Digest" and "Basic", matched case-insensitively at the
        // start. The digest is computed for a POST to the full URL.
        if (challenge != null && challenge.regionMatches(true, 0, DIGEST, 0, 6)) {
            Credentials credentials = context.getSession();
            return DigestHeaderBuilder.buildAuthorizationHeader("POST", context.getUrl().toExternalForm(),
                    challenge, credentials.getUser(), credentials.getPassword());
        }
        // Only Best falls back to Basic. A plain Digest method never does.
        if (method.equalsIgnoreCase(BEST) && challenge != null && challenge.regionMatches(true, 0, BASIC, 0, 5))
            return basicHeader();
        if (Log.isEnabled(Log.ERROR, Log.SECURITY))
            Log.log(Log.ERROR, Log.SECURITY, "No " + method + " authentication challenge from " + context.getUrl().toExternalForm());
        return null;
    }

    private String basicHeader()
    {
        Credentials credentials = context.getSession();
        // getBytes uses the platform charset. User "a" and password "b" give "a:b", and the header
        // "Basic YTpi".
        return "Basic " + Base64Codec.encode((credentials.getUser() + ":" + credentials.getPassword()).getBytes());
    }
}
