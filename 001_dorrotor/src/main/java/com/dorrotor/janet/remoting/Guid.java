/*
 * Builds 36-character UUID-style identifiers from the millisecond clock, a process-wide sequence
 * counter and a six-byte node. The static initializer fixes the node once, from the local host
 * address. Each constructor takes a sequence number under a lock, splits the timestamp and the
 * number into fields, then renders and caches the text and its hash, which equality and hashing
 * rely on.
 */
package com.dorrotor.janet.remoting;

import java.net.InetAddress;
import java.util.Random;

public class Guid
{
	private long timeLow;
	private int timeMid;
	private int timeHighAndVersion;
	private int clockSeqHighAndReserved;
	private int clockSeqLow;
	private int node[] = null; 
	private int hash;
	private String text;
	
	private static int localNode[]= new int[6];
	private static String localNodeHex;
	
	private static Object lock = new Object();
	private static int sequence = 0;
	
	static
	{
		byte[] ip = null;

		try {
			ip = InetAddress.getLocalHost().getAddress();
		} catch (Throwable t) {
			// If the local address cannot be read, six random bytes become the node for the life
			// of the class.
			ip = new byte[6];
			new Random().nextBytes(ip);
		}
		
		// Copies at most six bytes: a four-byte IPv4 address leaves the last two node entries at
		// 0, and a 16-byte IPv6 address is cut to its first six.
		for (int i = 0; i < ip.length && i < localNode.length; i++)
			localNode[i] = ip[i] & 0xFF;
		
		StringBuffer localNodeBuff = new StringBuffer();
	
		// generate local node string and cache it
		for (int i = 0; i < localNode.length; i++)
		{								
			localNodeBuff.append(localNode[i] < 0x10 ? "0" : "");
			localNodeBuff.append(Integer.toHexString(localNode[i] & 0xFF));			
		}
		
		localNodeHex = localNodeBuff.toString();
	}
	
	public Guid()
	{
		long ts = System.currentTimeMillis();
		
		int seq;
		
		synchronized (lock) 
		{
			// The counter starts at 0, runs up to 0x3FFF and then restarts at 1, so every value
			// fits in the 14 bits spread over the two clock-sequence fields.
			if (sequence >= 0x04000)
				sequence = 1;

			seq = sequence;
			
			sequence++;
		}
	
		timeLow = ts & 0xFFFFFFFFL;
		timeMid = (int) ((ts >>> 32) & 0xFFFF);
		timeHighAndVersion = (int) ((ts >>> 48) & 0x0FFF);		
		timeHighAndVersion |= 1 << 12;
		clockSeqLow = seq & 0xFF;
		// Example: seq 0x0123 gives clockSeqLow 0x23 and clockSeqHighAndReserved (0x01 & 0x3F) |
		// 0x50 = 0x51, which appear as 5123 in the fourth group.
		clockSeqHighAndReserved = (seq >>> 8) & 0x3F;
		clockSeqHighAndReserved |= 0x50;					
		
		node = localNode;
		
		// Calling toString here fills text, so equals and hashCode can rely on it once
		// construction is done.
		hash = toString().hashCode();
	}
	
	public String toString()
	{	
		if (text == null)
		{
			char uuidBuff[] = "00000000-0000-0000-0000-000000000000".toCharArray();
			
			// Each hex value is copied so that it ends at its group's last position, and the
			// template's zeros pad short values; for example, timeMid 0xab appears as 00ab.
			char[] cur = Long.toHexString(timeLow).toCharArray(); 
			System.arraycopy(cur, 0, uuidBuff, 8-cur.length, cur.length);		
			cur = Integer.toHexString(timeMid).toCharArray();
			System.arraycopy(cur, 0, uuidBuff, 13-cur.length, cur.length);			
			cur = Integer.toHexString(timeHighAndVersion).toCharArray();
			System.arraycopy(cur, 0, uuidBuff, 18-cur.length, cur.length);			
			cur = Integer.toHexString(clockSeqHighAndReserved).toCharArray();
			System.arraycopy(cur, 0, uuidBuff, 21-cur.length, cur.length);
			cur = Integer.toHexString(clockSeqLow).toCharArray();
			System.arraycopy(cur, 0, uuidBuff, 23 - cur.length, cur.length);
			
			// append node
		    if (node == localNode) // optimize for local node
		    {
		    	cur = localNodeHex.toCharArray();
		    	System.arraycopy(cur, 0, uuidBuff, 24, cur.length);
		    }
		    else // otherwise build it anyhow
		    {				    	
		    	StringBuffer nodeBuff = new StringBuffer();
		    	
		    	for (int i = 0; i < node.length; i++)
				{
					nodeBuff.append(node[i] < 0x10 ? "0" : "");
					nodeBuff.append(Integer.toHexString(node[i] & 0xFF));
				}
		    	
		    	cur = nodeBuff.toString().toCharArray();
		    	System.arraycopy(cur, 0, uuidBuff, 24, cur.length);
		    }
		    
			text = new String(uuidBuff);
		}
		
		return text;
	}
	
	public int hashCode()
	{
		return hash;
	}
	
	public boolean equals(Object o)
	{
		return ((Guid) o).text.equals(text);
	}
}
