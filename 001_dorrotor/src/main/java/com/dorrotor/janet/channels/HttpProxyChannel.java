/*
 * Reads the challenge headers from a response and picks the authenticator that should answer them,
 * then hands the connection or request to it for decoration. Both decorate methods take the same
 * path: they get the endpoint from the shared owner settings, scan the response headers for a
 * header whose name matches a decoded name, and test its value by prefix. A six-character prefix
 * match selects HttpAuthChannel and a five-character match selects SignatureAuthenticator, which
 * is given a freshly opened connection or a new request to the owner URL. With no endpoint or no
 * match, the input is returned unchanged.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpRequest;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.net.URLConnection;

/**
 *  an HTTP channel with login support
 */
public class HttpProxyChannel extends Authenticator
{

    /**
     *  constructor
     */
    public HttpProxyChannel(ChannelSettings owner)
    {
        // The owner passed up here is the one the methods below read as owner for the endpoint and
        // the URL.
        super(owner);
    }

    /**
     *  hook that allows a channel to decorate the
     *  underlying connection (usually to add headers)
     */
    public URLConnection decorateConnection(URLConnection connection)
    {
        /** which kind of authentication is required? */
        boolean authFound = false;
        // Both flags build up over every matching header, so both can end up true, and then
        // authFound wins because it is tested first.
        boolean proxyFound = false;

        /** auth debug string */
        String debug = decode("");

        /** authenticate? */
        Authenticator auth = null;
        
        /** get the end point */
        ChannelEndpoint end = owner.getHandler();
        // When the owner has no endpoint, auth stays null and the connection is returned as it
        // came in.
        if( end != null )
        {

            /** look for the challenge header */
            for( int i = 1; ; i++ )
            {
                /** get the i-th key/header */
                String currentKey = connection.getHeaderFieldKey( i );
                // The scan starts at index 1 and ends at the first index that has no header key.
                if( currentKey == null ) break;

                /** look for the magic header name */
                boolean match = currentKey.equalsIgnoreCase( decode("") );
                if( match )
                {
                    /** and the actual text */
                    String currentValue = connection.getHeaderField( i );
                    if( Log.isLoggable(Log.VERBOSE, Log.SECURITY) )
                    {
                        Log.log(Log.VERBOSE, Log.SECURITY, decode("")+ currentValue );
                    }

                    /** found it? */
                    int len = currentValue.length();
                    // The length checks keep substring in range; for example, a five-character
                    // value skips the six-character test and is checked against the five-character
                    // prefix.
                    if (len >= 6 && currentValue.substring(0, 6).equalsIgnoreCase(decode("")))
                    {
                        authFound = true;
                    }
                    else
                    if (len >= 5 && currentValue.substring(0, 5).equalsIgnoreCase(decode("")))
                    {
                        proxyFound = true;
                    }
                    else
                    if (len >= 4 && currentValue.substring(0, 4).equalsIgnoreCase(decode("")))
                    {
                        // recognized, but needs no authenticator
                    }
                }
            }

            /** found the header? create challenge */
            if( authFound )
            {
                debug = decode("");
                // The original connection is passed on unchanged because HttpAuthChannel scans its
                // headers again to find the challenge.
                auth = new HttpAuthChannel(owner);
            }
            else if( proxyFound )
            {
                debug = decode("");

                try
                {
                    // The new connection to the owner URL receives the signature headers; if
                    // opening it fails, the error is logged and the old connection is decorated
                    // instead.
                    connection = owner.getUrl().openConnection();
                }
                catch( IOException e )
                {
                    if( Log.isLoggable(Log.ERROR, Log.LOG_ALL) )
                    {
                        Log.log(Log.ERROR, Log.LOG_ALL, decode("")+owner.getUrl().toExternalForm()+" " + e.toString() );
                    }
                }
                
                auth = new SignatureAuthenticator(owner);
            }
        }

        /** log the result */
        if( Log.isLoggable(Log.VERBOSE, Log.SECURITY) )
        {
            Log.log(Log.VERBOSE, Log.SECURITY, decode("")+debug+decode(""));
        }

        /** decorate? */
        if( auth != null )
        {
            // Returns whatever the chosen authenticator produced, which may be a different
            // connection object than the one passed in.
            connection = auth.decorateConnection( connection );
        }

        return( connection );
    }

    public HttpRequest decorateRequest( HttpRequest request )
    {
        /** which kind of authentication is required? */
        boolean authFound = false;
        boolean proxyFound = false;

        /** auth debug string */
        String debug = decode("");

        /** authenticate? */
        Authenticator auth = null;

        /** get the end point */
        ChannelEndpoint end = owner.getHandler();
        if( end != null )
        {

            /** look for the challenge header */
            for( int i = 0; i < request.responseHeaders.size(); i++ )
            {
                /** get the i-th key/header */
                String currentKey = request.responseHeaders.getKey(i);
                if( currentKey == null ) break;

                /** look for the magic header name */
                boolean match = currentKey.equalsIgnoreCase( decode("") );
                if( match )
                {
                    /** and the actual text */
                    String currentValue = request.responseHeaders.getValue(i);
                    if( Log.isLoggable(Log.VERBOSE, Log.SECURITY) )
                    {
                        Log.log(Log.VERBOSE, Log.SECURITY, decode("")+ currentValue );
                    }

                    /** found it? */
                    int len = currentValue.length();
                    if (len >= 6 && currentValue.substring(0, 6).equalsIgnoreCase(decode("")))
                    {
                        authFound = true;
                    }
                    else
                    if (len >= 5 && currentValue.substring(0, 5).equalsIgnoreCase(decode("")))
                    {
                        proxyFound = true;
                    }
                    else
                    if (len >= 4 && currentValue.substring(0, 4).equalsIgnoreCase(decode("")))
                    {
                        // recognized, but needs no authenticator
                    }
                }
            }

            /** found the header? create challenge */
            if( authFound )
            {
                debug = decode("");

                auth = new HttpAuthChannel(owner);
            }
            else
            if( proxyFound )
            {
                debug = decode("");

                // The request is replaced by one built from the owner URL before
                // SignatureAuthenticator decorates it.
                request = new HttpRequest( owner.getUrl() );

                auth = new SignatureAuthenticator(owner);
            }
        }

        /** log the result */
        if( Log.isLoggable(Log.VERBOSE, Log.SECURITY) )
        {
            Log.log(Log.VERBOSE, Log.SECURITY, decode("")+debug+decode(""));
        }

        /** decorate? */
        if( auth != null )
        {
            request = auth.decorateRequest( request );
        }

        return( request );
    }

    /**
     * Recovers each text by XOR-ing every character with a five-entry key, so applying it twice
     * gives back the input.
     */
    private static String decode(String s) {
        char[] c = s.toCharArray();
        int[] t = new int[5];
        t[0] = 96;
        t[1] = 6;
        t[2] = 12;
        t[3] = 74;
        t[4] = 24;
        int length = c.length;
        int i = 0;
        do {
            // The key repeats by index modulo 5; for example, the character at index 7 is XOR-ed
            // with t[2].
            c[i] ^= t[i % 5];
            i++;
        } while (i < length);
        return new String(c);
    }
}
