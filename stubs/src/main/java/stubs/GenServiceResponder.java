package stubs;

import com.dorrotor.janet.tooltalk.ToolTalkClient;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Stand-in for the .NET discovery responder that GenJava's ToolTalkClient asks for hosts: it joins the
 * client's multicast group and answers each query with the location given as its argument (the
 * assembly-reader service it announces). Run it only in a network namespace that has just lo.
 */
public class GenServiceResponder
{
    public static void main(String[] args) throws Exception
    {
        InetAddress group = InetAddress.getByName(ToolTalkClient.multicastGroup);
        MulticastSocket socket = new MulticastSocket(ToolTalkClient.port);
        socket.joinGroup(group);
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (true)
        {
            socket.receive(packet);
            if (new String(buffer, 0, packet.getLength()).equals("GenService_Query_Request"))
            {
                byte[] reply = ("GenService_Query_Response*" + args[0]).getBytes();
                socket.send(new DatagramPacket(reply, reply.length, group, ToolTalkClient.port));
            }
        }
    }
}
