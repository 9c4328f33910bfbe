/*
 * A Channel that keeps an endpoint and, once it has a session id, a SecureRemotingChannel from
 * SessionRegistry. The constructor uses Class.forName to check that three classes named by
 * xorDecode strings load, and turns a failure into RemoteException. It builds a HostKey for the
 * endpoint only on the client side. setSessionId must run before send has any effect, because send
 * drops content while no session is held.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Channel;

public class SecureConnection extends Channel
{
	public static final String PRIMARY_CLASS_NAME = "";
	public static final String SECONDARY_CLASS_NAME = "";
	public static final String TERTIARY_CLASS_NAME = "";
	public static final String ERROR_PREFIX = "";
	private String endpoint = null;
	private String sessionId = null;
	private int timeout = 0;
	private HostKey hostKey = null;
	private SecureRemotingChannel session = null;

	public SecureConnection(String name, String endpoint, boolean isClient)
		throws RemoteException
	{
		super(name);
		this.endpoint = endpoint;
		try
		{
			// Class.forName also runs each class's static initialisation, and a class that is not
			// found stops construction.
			Class.forName(xorDecode(""));
			Class.forName(xorDecode(""));
			Class.forName(xorDecode(""));
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new RemoteException((new StringBuffer()).append(xorDecode("")).append(cnfe.getMessage()).toString());
		}
		// On the server side hostKey stays null, so getHostKey returns null there.
		if(isClient)
			hostKey = new HostKey(endpoint);
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	public HostKey getHostKey()
	{
		return hostKey;
	}

	public SecureRemotingChannel getSession()
	{
		// This falls back to SessionRegistry.get only when an id is set but no session is held.
		if(!DecryptInputStream.enabled && session == null && sessionId != null)
			session = SessionRegistry.get(sessionId);
		return session;
	}

	public void setSessionId(String id)
		throws RemoteException
	{
		sessionId = id;
		// Calling this again replaces the held session with whatever SessionRegistry.create
		// returns for the new id.
		session = SessionRegistry.create(sessionId, endpoint);
	}

	public void send(String content)
	{
		if(session == null && !DecryptInputStream.enabled)
		{
			return;
		} else
		{
			// The content is handed to the session through setSecret; nothing is written from
			// here.
			session.setSecret(content);
			return;
		}
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Character i is XORed with one of five keys chosen by i % 5, the same scheme the sibling
	 * classes use with different values.
	 */
	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		final int length = chars.length;
		int i = 0;
		// XOR with a five-value repeating key; the first character is always processed
		do {
			int key;
			switch(i % 5) {
			case 0: key = 66; break;
			case 1: key = 94; break;
			case 2: key = 30; break;
			case 3: key = 62; break;
			default: key = 106; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while(i < length);
		return new String(chars);
	}
}
