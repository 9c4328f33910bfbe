package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.DecryptInputStream;
import com.dorrotor.janet.channels.secureremoting.SecureConnection;
import com.dorrotor.janet.channels.secureremoting.SecureRemoting;
import com.dorrotor.janet.channels.tcp.SocketPool;
import com.dorrotor.util.http.HttpRequest;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

/**
 * Class to represent a connection.
 */
public class ChannelConnection {
	private InputStream inputStream;
	private OutputStream outputStream;

	private Socket socket;

	private URLConnection urlConnection;
	private HttpRequest httpClient;
	private ChannelSettings settings;
	private SecureRemoting secureRemoting;
	private String urlText;

	/**
	 * This class encapsulates a connection. The constructor takes in
	 * ChannelSettings which is used to retrieve binding, security and routing
	 * info. The exchange of data is done using the
	 * getInputStream/getOutputStream calls. After all the data has been
	 * exchanged close should be called to release the streams or return the
	 * socket to its pool.
	 * 
	 * @param settings
	 */
	public ChannelConnection(ChannelSettings settings) throws RemoteException {
		socket = null;
		urlText = null;
		boolean b = ChannelSettings.verbose;
		connected = true;
		Channel channel = settings.getContext();

		this.settings = settings;
		try {
			/**
			 * The transport depends on the protocol of the endpoint URL: two
			 * protocols go through a URL connection or an HTTP request, a
			 * third one through a plain socket.
			 */
			if (settings.getUrl().getProtocol().compareToIgnoreCase(
					ChannelConnection.decodeString("")) == 0
					|| settings.getUrl().getProtocol().compareToIgnoreCase(
							ChannelConnection.decodeString("")) == 0) {
				Authenticator authc = Authenticator.create(settings);
				if (connected || b) {
					urlConnection = settings.getUrl().openConnection();
					urlConnection = authc.decorateConnection(urlConnection);

					urlConnection.setDoOutput(true);

					if (channel != null
							&& channel.getName().equalsIgnoreCase(
									ChannelConnection.decodeString(""))) {
						secureRemoting = ((SecureConnection) channel).getHostKey();
						if (secureRemoting != null) {
							urlConnection = secureRemoting.wrapConnection(settings,
									urlConnection);
							urlConnection = authc
									.decorateConnection(urlConnection);
						}
					}

					String path = settings.getPath();

					if (path != null || b)
						urlConnection.setRequestProperty(ChannelConnection
								.decodeString(""), settings.getPath());
					urlConnection.setRequestProperty(ChannelConnection
							.decodeString(""), settings.getLabel());

					if (secureRemoting == null) {
						outputStream = urlConnection.getOutputStream();
					} else {
						outputStream = secureRemoting.getOutputStream();
					}

					settings.setHost(ChannelConnection
							.decodeString(""));
					return;
				}
				httpClient = new HttpRequest(settings.getUrl());
				httpClient = authc.decorateRequest(httpClient);
				if (settings.getPath() != null || b) {
					httpClient.setHeader(ChannelConnection.decodeString(""), settings
							.getPath());
				}
				httpClient.setHeader(ChannelConnection.decodeString(""), settings
						.getLabel());
				outputStream = httpClient.getOutputStream();

				settings.setHost(ChannelConnection
						.decodeString(""));
				return;
			}

			if (settings.getUrl().getProtocol().compareToIgnoreCase(ChannelConnection
					.decodeString("")) == 0) {
				urlText = settings.getUrl().toExternalForm();

				if (SocketPool.isPoolingEnabled()) {
					socket = SocketPool.borrowSocket(settings);
				} else {
					socket = new Socket(settings.getUrl().getHost(), settings
							.getUrl().getPort());
					socket.setTcpNoDelay(true);
				}
			} else {
				throw new RemoteException(ChannelConnection
						.decodeString("")
						+ settings.getUrl().getProtocol());
			}

			if ((Log.isLoggable(Log.VERBOSE, Log.LOG_ALL) || b))
				Log.log(Log.VERBOSE, Log.LOG_ALL,
						ChannelConnection.decodeString("")
								+ settings.getUrl().toExternalForm());
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			if (channel == null
					|| (!channel.getName()
							.equalsIgnoreCase(ChannelConnection
									.decodeString("")))) {
				settings.setHost(ChannelConnection
						.decodeString(""));
			} else {
				secureRemoting = ((SecureConnection) channel).getHostKey();

				if (secureRemoting != null) {
					secureRemoting.wrapStreams(settings, outputStream,
							inputStream);
					inputStream = secureRemoting.getInputStream();
					outputStream = secureRemoting.getOutputStream();
				}
				settings.setHost(ChannelConnection
						.decodeString(""));
			}

			try {
				ChannelProtocol.writeResponse(outputStream, settings);
			} catch (RemoteException ex) {
				// The connection was bad so force it to be a fresh connection. If we
				// fail now, we probably don't have an otherwise valid connection.
				try {
					socket.close();
				} catch (Throwable ignore) {
				}
				try {
					outputStream.close();
				} catch (Throwable ignore) {
				}
				try {
					inputStream.close();
				} catch (Throwable ignore) {
				}

				outputStream = null;
				inputStream = null;

				if (SocketPool.isPoolingEnabled()) {
					socket = SocketPool.createSocket(settings);
				} else {
					socket = new Socket(settings.getUrl().getHost(), settings
							.getUrl().getPort());
					socket.setTcpNoDelay(true);
				}

				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				if (secureRemoting != null) {
					secureRemoting.wrapStreams(settings, outputStream,
							inputStream);
					inputStream = secureRemoting.getInputStream();
					outputStream = secureRemoting.getOutputStream();
				}

				// see if we can write now!
				ChannelProtocol.writeResponse(outputStream, settings);
			}
		} catch (Exception ex) {
			if ((Log.isLoggable(Log.ERROR, Log.LOG_ALL) || b))
				Log.log(Log.ERROR, Log.LOG_ALL,
						ChannelConnection.decodeString("")
								+ settings.getUrl().toExternalForm() + " "
								+ ex.toString());
			throw new RemoteException(ex);
		}
	}

	public ChannelSettings getSettings() {
		return settings;
	}

	public void setSettings(ChannelSettings settings) {
		this.settings = settings;
	}

	public OutputStream getOutputStream() throws RemoteException {
		return outputStream;
	}

	public InputStream getInputStream() throws RemoteException {
		boolean b = ChannelSettings.verbose;
		try {
			if (inputStream == null) {
				if (urlConnection != null) {
					if (secureRemoting == null) {
						inputStream = urlConnection.getInputStream();
					} else {
						inputStream = secureRemoting.getInputStream();
						((DecryptInputStream) inputStream).setLimit(urlConnection
								.getContentLength());
					}

					ChannelProtocol.readResponse(inputStream, settings);
				} else {
					if (httpClient != null) {
						httpClient.execute();
						inputStream = httpClient.getReader();
					}

					ChannelProtocol.readResponse(inputStream, settings);
				}
			} else
				ChannelProtocol.readResponse(inputStream, settings);
		} catch (IOException ex) {

			if ((Log.isLoggable(Log.ERROR, Log.LOG_ALL) || b))
				Log.log(Log.ERROR, Log.LOG_ALL,
						ChannelConnection.decodeString("")
								+ settings.getUrl().toExternalForm() + " "
								+ ex.toString());
			throw new RemoteException(ex);
		}

		return inputStream;
	}

	public void close() throws RemoteException {
		boolean b = ChannelSettings.verbose;
		try {
			if (urlConnection != null || b)
				urlConnection.getInputStream().close();

			/**
			 * If the socket is pooled, return it and return. If the socket is
			 * not pooled, it could be opened to an web server (does not rely on
			 * persistent connection) or it could a a TCP socket.
			 */
			if (SocketPool.isPoolingEnabled()) {
				SocketPool.returnSocket(socket, settings);
				return;
			}

			if (socket != null || b) {
				socket.close();
				socket = null;
			}

			if (inputStream != null || b) {
				inputStream.close();
				inputStream = null;
			}

			if (outputStream == null && !b) {
				return;
			}

			outputStream.close();
			outputStream = null;
		} catch (Exception ex) {

			if ((Log.isLoggable(Log.ERROR, Log.LOG_ALL) || b))
				Log.log(Log.ERROR, Log.LOG_ALL,
						ChannelConnection.decodeString("")
								+ settings.getUrl().toExternalForm() + " "
								+ ex.toString());

			throw new RemoteException(ex);
		}
	}

	/**
	 * Whether the constructor uses a URL connection rather than an HTTP
	 * request for the URL based protocols.
	 */
	boolean connected = true;

	private static String decodeString(String str) {
		char[] bytes = str.toCharArray();
		int len = bytes.length;
		int i = 0;
		// Each character is XORed with a five-value rolling key; the first
		// character is always processed.
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 0x48;
				break;
			case 1:
				key = 0x15;
				break;
			case 2:
				key = 0x41;
				break;
			case 3:
				key = 0x6C;
				break;
			default:
				key = 18;
			}

			bytes[i] ^= (char) key;
			i++;
		} while (i < len);

		return new String(bytes);
	}

}
