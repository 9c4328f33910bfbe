/*
 * Connections opened through this handler are TcpURLConnections, which use a raw socket to the
 * URL's host and port.
 */
package com.dorrotor.janet.channels.tcp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class TcpStreamHandler extends URLStreamHandler
{
	protected URLConnection openConnection(URL u) throws IOException
	{
		return new TcpURLConnection(u);
	}
}
