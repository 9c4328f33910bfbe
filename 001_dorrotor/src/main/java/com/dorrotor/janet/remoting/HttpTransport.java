package com.dorrotor.janet.remoting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;

/**
 * HTTP transport hook. This default implementation sends nothing
 * and returns null for a send request.
 *
 */

public class HttpTransport
{

    public HttpTransport() {
    }

    /**
     * Send the URL specified with the request to the HTTP server.
     *
     * @param url     The server url.
     * @param request The stream containing the request.
     * @return The response from the server; null here.
     */
    public DataInputStream send(URL url, DataOutputStream request) {
        // Writes nothing and always returns null, so callers must handle a null response.
        return null;
    }

    /**
     * Write the request for the specified URL; does nothing here.
     *
     * @param url     The server url.
     * @param request The stream containing the request.
     */
    public void writeRequest(URL url, DataOutputStream request) {

    }

}
