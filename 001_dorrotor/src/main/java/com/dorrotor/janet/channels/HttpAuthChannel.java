package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpRequest;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.net.URLConnection;

/**
 *  an HTTP channel with login support
 */
public class HttpAuthChannel extends Authenticator
{
    /** constructor */
    public HttpAuthChannel( ChannelSettings owner )
    {
        super( owner );
    }

    /**
     * hook that allows a channel to decorate the
     * underlying connection (usually to add headers)
     */
    public URLConnection decorateConnection(URLConnection connection)
    {
        /** header response data */
        String header = null;

        /** get the end point */
        ChannelEndpoint end = owner.getHandler();
        if (end != null)
        {

            /** look for the challenge header */
            for (int i = 1; ; i++)
            {
                /** get the i-th key/header */
                String currentKey = connection.getHeaderFieldKey(i);
                if (currentKey == null)
                {
                    break;
                }

                /** look for the magic header name */
                boolean match = currentKey.equalsIgnoreCase(decode(""));
                if (match)
                {
                    /** and the actual text */
                    String currentValue = connection.getHeaderField(i);

                    /** found it? */
                    int len = currentValue.length();
                    if (len >= 6)
                    {
                        match = currentValue.substring(0, 6).equalsIgnoreCase(decode(""));
                        if (match)
                        {
                            header = currentValue;
                            break;
                        }
                    }
                }
            }

            /** no challenge? leave the connection alone */
            if (header == null)
            {
                if (Log.isLoggable(Log.ERROR, Log.SECURITY))
                {
                    Log.log(Log.ERROR, Log.SECURITY, decode(""));
                }
                return connection;
            }

            /** create the answer to the challenge */
            String digest = DigestHelper.buildAuthHeader( decode(""), owner.getUrl().toExternalForm(), header, end.getUser(), end.getPassword());

            /** clone */
            try
            {
                connection = owner.getUrl().openConnection();
                connection.setRequestProperty(decode(""), digest);

                /** log the result */
                if (Log.isLoggable(Log.VERBOSE, Log.SECURITY))
                {
                    Log.log(Log.VERBOSE, Log.SECURITY, decode("") + digest);
                }

            }
            catch (IOException e)
            {
                if (Log.isLoggable(Log.ERROR, Log.LOG_ALL))
                {
                    Log.log(Log.ERROR, Log.LOG_ALL, decode("")+owner.getUrl().toExternalForm()+ " " +  e.toString() );
                }
            }
        }

        return connection;
    }

    /**
     * hook that allows a channel to decorate the
     * underlying request (usually to add headers)
     */
    public HttpRequest decorateRequest(HttpRequest request)
    {
        /** header response data */
        String header = null;

        /** get the end point */
        ChannelEndpoint end = owner.getHandler();
        if (end != null)
        {
            /** look for the challenge header */
            for (int i = 0; i < request.responseHeaders.size(); i++)
            {
                /** get the i-th key/header */
                String currentKey = request.responseHeaders.getKey(i);
                if (currentKey == null)
                {
                    break;
                }

                /** look for the magic header name */
                boolean match = currentKey.equalsIgnoreCase(decode(""));
                if (match)
                {
                    /** and the actual text */
                    String currentValue = request.responseHeaders.getValue(i);

                    /** found it? */
                    int len = currentValue.length();
                    if (len >= 6)
                    {
                        match = currentValue.substring(0, 6).equalsIgnoreCase(decode(""));
                        if (match)
                        {
                            header = currentValue;

                            /** just leave... */
                            break;
                        }
                    }
                }
            }

            /** no challenge? leave the request alone */
            if (header == null)
            {
                if (Log.isLoggable(Log.ERROR, Log.SECURITY))
                {
                    Log.log(Log.ERROR, Log.SECURITY, decode(""));
                }
                return request;
            }

            /** create the answer to the challenge */
            String digest = DigestHelper.buildAuthHeader( decode(""), owner.getUrl().toExternalForm(), header, end.getUser(), end.getPassword());

            /** clone */
            request = new HttpRequest( owner.getUrl() );
            request.setHeader(decode(""), digest);

            /** log the result */
            if (Log.isLoggable(Log.VERBOSE, Log.SECURITY))
            {
                Log.log(Log.VERBOSE, Log.SECURITY, decode("")+digest);
            }
        }

        return request;
    }

    private static String decode(String s) {
        char[] c = s.toCharArray();
        int[] t = new int[5];
        t[0] = 71;
        t[1] = 104;
        t[2] = 69;
        t[3] = 60;
        t[4] = 12;
        int length = c.length;
        int i = 0;
        do {
            c[i] ^= t[i % 5];
            i++;
        } while (i < length);
        return new String(c);
    }

}
