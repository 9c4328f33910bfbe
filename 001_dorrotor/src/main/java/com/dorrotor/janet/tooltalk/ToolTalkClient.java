package com.dorrotor.janet.tooltalk;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Enumeration;
import java.util.Vector;

public class ToolTalkClient extends Thread {
  protected Vector hosts = new Vector();
  protected MulticastSocket socket;
  public final static String multicastGroup = "235.1.1.2";
  public final static int port = 1367;
  public static int flags;

  protected ToolTalkClient() {
    super();
  }

  public synchronized static Vector discoverHosts() {
    int system = ToolTalkClient.flags;
    ToolTalkClient client = new ToolTalkClient();
    client.hosts.add("Enter Host Manually");
    client.setDaemon(true);
    client.start();
    // give the listener thread time to collect responses
    synchronized (client) {
      try {
        // The wait ends after 2000 ms, or earlier if the listener thread terminates, because a
        // finishing Thread notifies waiters on its own monitor.
        client.wait(2000);
      }
      catch (InterruptedException ie) {
        ie.printStackTrace();
      }
    }
    // Closing the socket ends the listener's receive; the Vector is returned while it may still be
    // written to.
    client.interrupt();
    // socket is still null when run has not reached its creation or creation failed.
    if (client.socket != null) client.socket.close();
    Vector retval = client.hosts;
    if (system != 0) SettingsNode.toggled = !SettingsNode.toggled;
    return retval;
  }

  public void run() {
    int system = ToolTalkClient.flags;
    InetAddress multicastgroup = null;
    try {
      multicastgroup = InetAddress.getByName(multicastGroup);
      socket = new MulticastSocket(port);
      socket.joinGroup(multicastgroup);
      byte[] buffer = new byte[1024];
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      String request = "GenService_Query_Request";
      // The query goes to the same group and port the socket listens on, so the client may receive
      // its own request; it lacks the response prefix and is skipped.
      socket.send(new DatagramPacket(request.getBytes(),
                                     request.getBytes().length,
                                     multicastgroup, port));
      // Only an exception ends this loop, for example receive failing once discoverHosts closes
      // the socket; the empty catch absorbs it.
      while (true) {
        socket.receive(packet);
        String response = new String(buffer, 0, packet.getLength());
        boolean shutdown = response.startsWith("GenService_Query_Response*");
        while (shutdown) {
          // the host name follows the '*' of the response prefix
          String host = response.substring(new String(
              "GenService_Query_Response*)").length() - 1, response.length());
          shutdown = hosts.contains(host);
          if (system == 0) {
            if (!shutdown) {
              hosts.add(host);
            }
            break;
          }
        }
      }
    }
    catch (Exception ex) {
    }
    finally {
      try {
        // After discoverHosts has closed the socket, leaveGroup throws an IOException that the
        // empty catch absorbs.
        socket.leaveGroup(multicastgroup);
        socket.close();
      }
      catch (IOException ex1) {
      }
    }
  }

  /**
   * Prints each discovered host, placeholder included, to standard error.
   */
  public static void main(String[] args) {
    int system = ToolTalkClient.flags;
    try {
      for (Enumeration e = discoverHosts().elements();
           e.hasMoreElements(); ) {
        String host = (String) e.nextElement();
        System.err.println("Received: " + host);
        if (system != 0) {
          break;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
