/*
 * Resolves the URL's host and opens a plain TCP socket to its port. The streams come straight from
 * that socket, and the first stream request connects if needed.
 */
package com.dorrotor.janet.channels.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class TcpURLConnection extends URLConnection
{
	URL url;
	Socket socket;
	
	public TcpURLConnection(URL url) 
	{
		super(url);		  
		this.url = url;		  
	}
	
	public void connect( ) throws IOException 
	{
		InetAddress host = InetAddress.getByName(this.url.getHost( ));
		String ipaddress = host.getHostAddress( );
		// URL.getPort gives -1 when no port is written, and the Socket constructor rejects that,
		// so URLs need an explicit port.
		this.socket = new Socket(ipaddress, this.url.getPort( ));		        
		this.connected = true;
	}
	
	/**
	 * Calls connect() first if the connection has not been opened yet.
	 */
	public InputStream getInputStream( ) throws IOException 
	{
		if (!this.connected)
			connect( );
		return this.socket.getInputStream( );
	}
	
	public OutputStream getOutputStream( ) throws IOException 
	{
		if (!this.connected)
			connect( );
		return this.socket.getOutputStream( );
	}
}
