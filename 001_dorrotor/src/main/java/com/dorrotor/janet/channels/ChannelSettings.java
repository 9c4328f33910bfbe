/*
 * Holds the configuration for one channel call: the endpoint URL, protocol, host, path, label,
 * user info, port, timeout, mode, and the owning channel and endpoint handler. The connection code
 * reads the URL, path, label and context, and writes the host back. setProtocol and setLabel keep
 * protocol and label paired, so setting one may also assign the other. A static table lets each
 * thread register and look up its current settings.
 */
package com.dorrotor.janet.channels;

import java.net.URL;
import java.util.Hashtable;

/**
 * This class is used to communicate channel configuration settings as well as
 * routing information.
 */
public class ChannelSettings {
	private URL url;

	String protocol;

	String host;

	String path;

	String label;

	String userInfo;

	private Channel context;

	private ChannelEndpoint handler;

	private int port;

	private int timeout;

	private boolean closed;

	int mode;

	public static final String TAG_FIRST = "";

	public static final String TAG_SECOND = "";

	public static final String TAG_THIRD = "";

	public static final String TAG_FOURTH = "";

	/**
	 * Keyed by Thread object. Hashtable synchronizes each put and get, so threads can register and
	 * look up their settings concurrently.
	 */
	static Hashtable threadSettings = new Hashtable();

	public static boolean verbose;

	public String toString() {
		// A null label makes this StringBuffer constructor throw NullPointerException, while the
		// other null fields are simply appended as "null".
		StringBuffer sb = new StringBuffer(label);
		sb.append(" ");
		sb.append(new String(mode + "")); //$NON-NLS-1$
		sb.append(" "); //$NON-NLS-1$
		sb.append(host);
		sb.append(" "); //$NON-NLS-1$
		sb.append(userInfo);
		sb.append(" "); //$NON-NLS-1$
		sb.append(path);
		sb.append(" "); //$NON-NLS-1$
		sb.append(url);
		return sb.toString();
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Set/Get transport timeouts
	 * 
	 * @param i
	 */
	public void setTimeout(int i) {
		this.timeout = i;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Nothing in this class resets the flag, so once it is marked closed it stays closed.
	 */
	public void markClosed() {
		this.closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Methods to set what ChannelSettings will be associated with a particular
	 * thread.
	 */
	public static void setCurrent(ChannelSettings cs) {
		// Hashtable rejects null values, so passing null throws NullPointerException rather than
		// clearing the thread's entry.
		threadSettings.put(Thread.currentThread(), cs);
	}

	public static ChannelSettings getCurrent() {
		// Returns null for a thread that has never called setCurrent.
		return (ChannelSettings) threadSettings.get(Thread.currentThread());
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int i) {
		mode = i;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		boolean b = ChannelSettings.verbose;
		// The comparison ignores case, and a matching protocol also overwrites label. If neither
		// branch is taken, the label is left as it was.
		if ((protocol.equalsIgnoreCase(decodeString(""))) || b) {
			label = decodeString("");
		} else if (protocol.equalsIgnoreCase(decodeString(""))) {
			label = decodeString("");
		}
		this.protocol = protocol;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String string) {
		path = string;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String string) {
		userInfo = string;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		boolean b = ChannelSettings.verbose;
		// Unlike setProtocol, this match is case-sensitive. A null label throws
		// NullPointerException here, before any field changes.
		if ((label.equals(decodeString(""))) || b) {
			protocol = decodeString("");
		} else if (label.equals(decodeString(""))) {
			protocol = decodeString("");
		}
		this.label = label;
	}

	/**
	 * @param point -
	 *            the point to set
	 */
	public void setHandler(ChannelEndpoint point) {
		handler = point;
	}

	/**
	 * @return Returns the point.
	 */
	public ChannelEndpoint getHandler() {
		return handler;
	}

	/**
	 * @param context -
	 *            the context to set
	 */
	public void setContext(Channel context) {
		this.context = context;
	}

	/**
	 * @return Returns the context.
	 */
	public Channel getContext() {
		return context;
	}

	private static String decodeString(String str) {
		char[] bytes = str.toCharArray();
		int len = bytes.length;
		int i = 0;
		// Each character is XORed with a five-value rolling key; the first
		// character is always processed.
		do {
			int key;
			// The key repeats every five characters, so index 5 uses the same key as index 0. XOR
			// with the same key applied twice restores the original character.
			switch (i % 5) {
			case 0:
				key = 0x22;
				break;
			case 1:
				key = 0x23;
				break;
			case 2:
				key = 0x10;
				break;
			case 3:
				key = 0x61;
				break;
			default:
				key = 27;
			}

			bytes[i] ^= (char) key;
			i++;
		} while (i < len);

		return new String(bytes);
	}

}
