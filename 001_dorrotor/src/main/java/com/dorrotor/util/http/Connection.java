/*
 * Holds one TCP socket to a host and port, with buffered streams wrapped around it and fields that
 * callers read and update: the persistent flag, last use time and use count. A sequential id from
 * a shared counter tells instances apart in toString.
 */
package com.dorrotor.util.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 *  Represents a connection to an HTTP server. This may be reused
 *  if keep alive is enabled.
 */

public class Connection
{
   public String host;
   public int port;
   public boolean persistent = true;
   public long lastUsed;
   public int useCount = 1;

   public Socket socket;
   public InputStream input;
   public OutputStream output;
   /**
    * Shared by all instances: each constructor takes the current value, then increments it, so the
    * first connection gets id 0.
    */
   private static int nextId = 0;
   private int id;

   /**
    *  Open a new Connection. The socket and streams are created here.
    */
   public Connection(String host, int port) throws IOException, UnknownHostException
   {
      boolean wasTracing = HttpRequest.tracing;
      this.host = host;
      this.port = port;

      // The socket connects here, so the constructor throws if the host is unknown or the
      // connection fails.
      this.socket = new Socket(host, port);
      this.input = new BufferedInputStream(this.socket.getInputStream());
      this.output = new BufferedOutputStream(this.socket.getOutputStream());
      id = nextId++;
      if (wasTracing)
         SettingsNode.count++;
   }

   void close()
   {
      input = null;
      output = null;
      if (!HttpRequest.tracing && socket != null)
      {
         try
         {
            socket.close();
         }
         catch (IOException ioe)
         {}
      }
      // Clearing the field makes a second close call skip the socket step.
      socket = null;
   }
   
   public String toString()
   {
      // For host "h", port 80, id 3 and useCount 2, this gives "h:80-3-2".
      return host + ":" + port + "-" + id + "-" + useCount;
   }
}
