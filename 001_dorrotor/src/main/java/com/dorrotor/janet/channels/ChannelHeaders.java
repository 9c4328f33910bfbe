/*
 * Writes and parses the binary preambles that frame TCP channel messages: a ten-byte magic, a
 * payload length, tagged string frames and, for secure channels, named transaction fields, ending
 * with a two-byte end marker. The ChannelConfig carries format, method name, lengths, URI, content
 * type, SOAPAction and transport between calls; readRequestHeader stores a transport there and
 * writeSoapRequestHeader reads its transaction id. When handed an EncryptingOutputStream, each
 * writer sends the header to the stream that getOutputStream returns, not through the wrapper, and
 * advertises the length padded to 8-byte blocks. The readers likewise unwrap a
 * DecryptingInputStream before reading. Each reader's byte-by-byte consumption must match the
 * writers' field order exactly, since no field carries its own length here.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.EncryptingOutputStream;
import com.dorrotor.janet.channels.secureremoting.SecureChannel;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ChannelHeaders
{
	/**
	 * Writes a response preamble: response magic, response length, then for soap the token-6
	 * content-type frame, then, only when encrypting, a transaction-type field with value 4, and
	 * finally the end marker. Only the TCP method name writes anything. "soap" is matched
	 * case-sensitively but "binary" ignoring case, so a format of "SOAP" fails both tests and
	 * throws.
	 */
	public static void writeRequestHeader(OutputStream stream, ChannelConfig channelConfig)
		throws RemoteException
	{
		ChannelWriter o;
		StringBuffer temp = new StringBuffer();

		// The length is read before the stream type is known because only the encrypting path pads
		// it.
		int length = channelConfig.getResponseLength();

		if (stream instanceof EncryptingOutputStream)
		{
			EncryptingOutputStream ee = (EncryptingOutputStream) stream;
			o = new ChannelWriter(ee.getOutputStream());
			// round up to whole 8-byte blocks, adding a full block when already aligned
			int pad = length % 8;
			// Worked values: 13 gives pad 5 and (13+7)/8*8 = 16; 16 gives pad 0 and becomes 24; 0
			// becomes 8.
			if (pad == 0)
				length += 8;
			else
				length = (length + 7) / 8 * 8;
		}
		else
		{
			o = new ChannelWriter(stream);
		}
		if (channelConfig.getFormat().equals("soap"))
		{
			try
			{
				if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
				{
					o.writeBytes(ProtocolConstants.RESPONSE_MAGIC);
					o.writeInt(length);
					o.writeBytes(ProtocolConstants.RESPONSE_FRAME_TAG);
					temp.append(channelConfig.getContentType());
					// RESPONSE_FRAME_TAG starts with 6, the token readHeaderFields stores as the
					// content type.
					o.writeString(temp);
					
					if (stream instanceof EncryptingOutputStream)
					{
						// The value "4" is the only transaction type readResponseHeader accepts;
						// anything else there throws.
						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						// temp is cleared before each reuse so that one string is never appended
						// onto the previous one.
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_TYPE_KEY);
						o.writeString(temp);
						o.writeByte(1);
						temp = temp.delete(0, temp.length());
						temp.append(String.valueOf(4));
						o.writeString(temp);
					}
					
					o.writeBytes(ProtocolConstants.END_OF_HEADER);
					o.flush();
				}
			}
			catch (IOException e)
			{
				// Wrapping the IOException means callers only have to handle RemoteException.
				throw new RemoteException(e);
			}
		}
		else if (channelConfig.getFormat().equalsIgnoreCase("binary"))
		{
			try
			{
				if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
				{
					// Binary responses carry no content-type frame, so the length goes straight to
					// the optional secure field.
					o.writeBytes(ProtocolConstants.RESPONSE_MAGIC);
					o.writeInt(length);
					
					if (stream instanceof EncryptingOutputStream)
					{
						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_TYPE_KEY);
						o.writeString(temp);
						o.writeByte(1);
							
						temp = temp.delete(0, temp.length());
						temp.append(String.valueOf(4));
						o.writeString(temp);
					}
					o.writeBytes(ProtocolConstants.END_OF_HEADER);
					o.flush();
				}
			}
			catch (IOException e)
			{
				throw new RemoteException(e);
			}
		}
		else
			throw new RemoteException("Unknown format: " + channelConfig.getFormat());
	}

	/**
	 * Writes a request preamble: request magic, length, request URI, content
	 * type and, when encrypting, transaction type 3 and the transaction id.
	 */
	public static void writeSoapRequestHeader(OutputStream stream, ChannelConfig channelConfig)
		throws com.dorrotor.janet.RemoteException
	{
		ChannelWriter o;
		StringBuffer temp = new StringBuffer();

		if (channelConfig.getFormat().equalsIgnoreCase("soap"))
		{
			try
			{
				if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
				{
					// The same 8-byte padding rule as in writeRequestHeader applies, so 13 is sent
					// as 16 and 16 as 24.
					int length = channelConfig.getRequestLength();
					if (stream instanceof EncryptingOutputStream)
					{
						EncryptingOutputStream ee = (EncryptingOutputStream) stream;
						o = new ChannelWriter(ee.getOutputStream());
						// round up to whole 8-byte blocks, adding a full block when already aligned
						int pad = length % 8;
						if (pad == 0)
							length += 8;
						else
							length = (length + 7) / 8 * 8;
					}
					else
					{
						o = new ChannelWriter(stream);
					}
					// The order is magic, length, token-4 URI frame, token-6 content-type frame;
					// readRequestHeader consumes the URI frame before looking at what follows.
					o.writeBytes(ProtocolConstants.REQUEST_MAGIC);
					o.writeInt(length);
					o.writeBytes(ProtocolConstants.REQUEST_FRAME_TAG);
					temp.append(channelConfig.getRequestUri());
					o.writeString(temp);
					o.writeBytes(ProtocolConstants.RESPONSE_FRAME_TAG);
					temp = temp.delete(0, temp.length());
					temp.append(channelConfig.getContentType());
					o.writeString(temp);
					// The soap request always carries SOAPAction as an extra field after the
					// content type, encrypted or not, in the order the readers expect.
					o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
					temp = temp.delete(0, temp.length());
					temp.append("SOAPAction");
					o.writeString(temp);
					o.writeBytes(new byte[] { 1 });
					temp = temp.delete(0, temp.length());
					temp.append(channelConfig.getSoapAction());
					o.writeString(temp);
					// Encrypted requests add transaction type 3 and then the transaction id; the
					// secure reader rejects any other type at this point.
					if (stream instanceof EncryptingOutputStream)
					{
						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_TYPE_KEY);
						o.writeString(temp);
						o.writeByte(1);
						temp = temp.delete(0, temp.length());
						temp.append(String.valueOf(3));
						o.writeString(temp);

						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_ID_KEY);
						o.writeString(temp);
						o.writeByte(1);
						// With no transport on the config, the id field is still written but holds
						// an empty value.
						String requestID = "";
						ChannelBase tempBase = channelConfig.getTransport();

						// The cast means any transport that is not a SecureChannel throws
						// ClassCastException here.
						if (tempBase != null)
							requestID = ((SecureChannel) tempBase).getRemoteKey().getTransactionId();

						temp = temp.delete(0, temp.length());
						temp.append(requestID);
						o.writeString(temp);
					}
					o.writeBytes(ProtocolConstants.END_OF_HEADER);
					o.flush();
				}
			}
			catch (IOException e)
			{
				throw new RemoteException(e);
			}
		}
		else if (channelConfig.getFormat().equalsIgnoreCase("binary"))
		{
			try
			{
				// Binary requests follow the soap layout without the SOAPAction field.
				if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
				{
					int length = channelConfig.getRequestLength();
					if (stream instanceof EncryptingOutputStream)
					{
						EncryptingOutputStream ee = (EncryptingOutputStream) stream;
						o = new ChannelWriter(ee.getOutputStream());
						// round up to whole 8-byte blocks, adding a full block when already aligned
						int pad = length % 8;
						if (pad == 0)
							length += 8;
						else
							length = (length + 7) / 8 * 8;
					}
					else
					{
						o = new ChannelWriter(stream);
					}
					o.writeBytes(ProtocolConstants.REQUEST_MAGIC);
					o.writeInt(length);
					o.writeBytes(ProtocolConstants.REQUEST_FRAME_TAG);
					temp = temp.delete(0, temp.length());
					temp.append(channelConfig.getRequestUri());
					o.writeString(temp);
					o.writeBytes(ProtocolConstants.RESPONSE_FRAME_TAG);
					temp = temp.delete(0, temp.length());
					temp.append(channelConfig.getContentType());
					o.writeString(temp);
					
					if (stream instanceof EncryptingOutputStream)
					{
						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_TYPE_KEY);
						o.writeString(temp);
						o.writeByte(1);
						temp = temp.delete(0, temp.length());
						temp.append(String.valueOf(3));
						o.writeString(temp);

						o.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
						temp = temp.delete(0, temp.length());
						temp.append(ProtocolConstants.TRANSACTION_ID_KEY);
						o.writeString(temp);
						o.writeByte(1);
						String requestID = "";
						ChannelBase tempBase = channelConfig.getTransport();
						if (tempBase != null)
							requestID = ((SecureChannel)tempBase).getRemoteKey().getTransactionId();

						temp = temp.delete(0, temp.length());
						temp.append(requestID);
						o.writeString(temp);
					}
					o.writeBytes(ProtocolConstants.END_OF_HEADER);
					o.flush();
				}
			}
			catch (IOException e)
			{
				throw new RemoteException(e);
			}
		}
		else
			throw new RemoteException("Unknown format: " + channelConfig.getFormat());
	}
	
	/**
	 * Parses a request preamble into channelConfig. It first builds a transport from the "default"
	 * server's encryption info and stores it on the config, whatever the method name. The
	 * transport's type chooses the path: a SecureChannel reads secure-remoting frames, and
	 * anything else uses the plain field loop. Non-TCP method names read nothing from the stream.
	 */
	public static void readRequestHeader(InputStream stream, ChannelConfig channelConfig)
		throws RemoteException, IOException
	{
		String transactionSkey = null;
		String transactionID = null;
		ChannelReader in;
		String skey = null;
		// The ten bytes hold the magic first; the secure path later swaps in a three-byte buffer.
		byte junkData[] = new byte[10];
		ChannelBase b = ChannelBase.create(CommonConfig.getConfig()
                .getServerConfig("default").getEncryptInfo(), false);

		channelConfig.setTransport(b);

		if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
		{
			in = new ChannelReader(stream);
			in.readBytes(junkData);
			if (!Arrays.equals(junkData, ProtocolConstants.REQUEST_MAGIC))
				throw new RemoteException("Received invalid request header");
			
			channelConfig.setRequestLength(in.readInt());
			// This consumes the four-byte URI frame tag that the writers emit before the request
			// URI.
			in.skipBytes(new byte[] { 4, 0, 1, 1 });
			channelConfig.setRequestUri(in.readString());
			if (b instanceof SecureChannel)
			{
				SecureChannel sb = (SecureChannel) b;
				junkData = new byte[3];

				// Read first frame - it should be secure remoting frame
				byte objectsRead = (byte) in.readByte();
				// The first byte chooses the case: 1 is a key-exchange header (type 1, transaction
				// id, public key), 6 is an ordinary encrypted request, and anything else throws
				// below.
				if (objectsRead == 1)
				{
					// Read the field
					in.readByte();
					in.readByte();
					String currentField = in.readString();
					in.readByte();
					transactionSkey = in.readString();
					// These three bytes are the next field's SECURE_FIELD_TAG, so the following
					// readString starts at the field name.
					in.readBytes(junkData);

					if (!(currentField.equals(ProtocolConstants.TRANSACTION_TYPE_KEY) && transactionSkey.equals("1")))
						throw new RemoteException(
								"invalid SecureRemoting header: expected type 1, found type " + transactionSkey);
					// setKeySize records the transaction type: 1 here, 3 on the request path.
					sb.setKeySize(1);

					// On to the second frame with just tran ID
					currentField = in.readString();
					in.readByte();
					transactionSkey = in.readString();
					in.readBytes(junkData);
					// A field with another name leaves transactionID null, and the log line then
					// prints null.
					if (currentField.equals(ProtocolConstants.TRANSACTION_ID_KEY))
					{
						transactionID = transactionSkey;
						sb.setEncryptedKey(transactionSkey);
					}

					// On to the third one with just transaction public key
					currentField = in.readString();
					in.readByte();
					transactionSkey = in.readString();
					if (currentField.equals(ProtocolConstants.PUBLIC_KEY_KEY))
					{
						skey = transactionSkey;
					}

					// The two bytes are the end marker, read before the key is handed to
					// encryptWithSessionKey and the method returns.
					in.readByte();
					in.readByte();
					sb.encryptWithSessionKey(skey);
					if (Log.isEnabled(Log.VERBOSE, Log.SECURITY))
					{
						Log.log(Log.VERBOSE, Log.SECURITY, "Received RSA public key for transaction "
								+ transactionID);
					
						Log.log(Log.VERBOSE, Log.SECURITY, skey);
					}
					return;
				}
				if (objectsRead != 6)
					throw new RemoteException("Received unexpected request header");

				// These bytes are the rest of the token-6 frame tag ({0,1,1}) that precedes the
				// content type.
				in.readByte();
				in.readByte();
				in.readByte();
				channelConfig.setContentType(in.readString());
				// Only soap carries SOAPAction, here placed before the type field as
				// writeSoapRequestHeader orders it; this comparison is case-sensitive.
				if (channelConfig.getFormat().equals("soap"))
				{
					// The three bytes skip the field tag, and the SOAPAction name that follows is
					// read and discarded.
					in.skipBytes(junkData);
					in.readString();
					in.readByte();
					channelConfig.setSoapAction(in.readString());
				}
				in.skipBytes(junkData);

				String currentField = in.readString();
				in.readByte();
				transactionSkey = in.readString();
				in.readBytes(junkData);
				if (!(currentField.equals(ProtocolConstants.TRANSACTION_TYPE_KEY) && transactionSkey.equals("3")))
					throw new RemoteException(
							"invalid SecureRemoting header: expected type 3, found type " + transactionSkey);
				sb.setKeySize(3);

				currentField = in.readString();
				in.readByte();
				transactionID = in.readString();
				if (currentField.equals(ProtocolConstants.TRANSACTION_ID_KEY))
					sb.setEncryptedKey(transactionID);

				// End marker; the content that follows is left on the stream.
				in.readByte();
				in.readByte();
				if (Log.isEnabled(Log.VERBOSE, Log.SECURITY))
					Log.log(Log.VERBOSE, Log.SECURITY, "Received request for transaction " + transactionID);
				return;
			}
			// Plain channel path: the content type and the SOAPAction field, in either order (a .NET
			// peer sends SOAPAction first), up to the end-of-header marker.
			readHeaderFields(in, channelConfig, in.readShort());
		}
	}

	/**
	 * Reads header fields from the given token up to the end marker: a named field (token 1) has its
	 * name and value as strings; any other token has a value whose format byte comes first. Keeps
	 * the content type and the SOAPAction; a fault's status fields are passed over.
	 */
	static void readHeaderFields(ChannelReader in, ChannelConfig channelConfig, int token) throws IOException
	{
		// A token of 0 ends the loop, and each later token is read as a short.
		for (; token != 0; token = in.readShort())
		{
			if (token == 1)
			{
				in.readByte();
				String name = in.readString();
				in.readByte();
				String value = in.readString();
				if (name.equals("SOAPAction"))
					channelConfig.setSoapAction(value);
				continue;
			}
			// Formats 2, 3 and 4 skip 1, 2 and 4 bytes; any other format reads no value, so the
			// next short is taken as the next token.
			int format = in.readByte();
			if (format == 1)
			{
				in.readByte();
				String value = in.readString();
				if (token == 6)
					channelConfig.setContentType(value);
			}
			else if (format == 2)
				in.readByte();
			else if (format == 3)
				in.readShort();
			else if (format == 4)
				in.readInt();
		}
	}
	
	/**
	 * Parses a response preamble. On a DecryptingInputStream it reads from the underlying stream,
	 * demands a transaction-type field equal to 4, then gives the decrypting stream the advertised
	 * length as its limit. Otherwise the fields go through readHeaderFields, starting from the
	 * short already read.
	 */
	public static void readResponseHeader(InputStream stream, ChannelConfig channelConfig)
		throws RemoteException, IOException
	{
		String skey;
		ChannelReader in;
		String currentField;
		byte junkData[] = new byte[10];

		if (ChannelConfig.PROTOCOL_TCP.equals(channelConfig.getMethodName()))
		{
			if ((stream instanceof DecryptingInputStream))
			{
				DecryptingInputStream d = (DecryptingInputStream) stream;
				in = new ChannelReader(d.getInputStream());
			}
			else
			{
				in = new ChannelReader(stream);
			}
			in.readBytes(junkData);
			if (!Arrays.equals(junkData, ProtocolConstants.RESPONSE_MAGIC))
				throw new RemoteException("Received invalid response header");
			
			channelConfig.setResponseLength(in.readInt());
			// This first short either flags the content-type frame (6) on the encrypted path or is
			// the plain path's first token.
			int temp = in.readShort();
			if (stream instanceof DecryptingInputStream)
			{
				// The encrypted path skips the content-type frame, so the config's content type is
				// not updated there.
				if (temp == 6)
				{
					in.readShort();
					in.readString();
					in.readShort();
				}

				boolean typeFound = false;
				in.readByte();
				currentField = in.readString();
				in.readByte();
				skey = in.readString();
				if (currentField.equals(ProtocolConstants.TRANSACTION_TYPE_KEY))
				{
					// parseInt throws NumberFormatException on a non-numeric value instead of
					// reaching this check.
					if (Integer.parseInt(skey) != 4)
						throw new RemoteException("SecureRemoting protocol error: invalid transaction type found");
					typeFound = true;
				}
				// The two bytes are the end marker; a missing type field only throws after they
				// are consumed.
				junkData = new byte[2];
				in.readBytes(junkData);
				if (!typeFound)
					throw new RemoteException("SecureRemoting protocol error: transaction type not found");

				DecryptingInputStream d = (DecryptingInputStream) stream;
				d.setLimit(channelConfig.getResponseLength());
				return;
			}
			readHeaderFields(in, channelConfig, temp);
		}
	}
}
