/*
 * Decrypts ciphertext read from a wrapped stream through a javax.crypto Cipher and hands the
 * plaintext to callers. A caller first sets a limit, the total ciphertext length to consume. read
 * then takes up to 1024 bytes at a time with ChannelReader.readFully and passes each chunk through
 * cipher.update, or through cipher.doFinal for the chunk that reaches the limit. Decrypted bytes
 * wait in buffer between calls, tracked by bufferPos and available, while bytesRead counts the
 * ciphertext taken so far.
 */
package com.dorrotor.janet.channels.secureremoting;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import com.dorrotor.janet.channels.ChannelReader;

public class DecryptInputStream
	extends FilterInputStream
{

	/**
	 * Ciphertext bytes consumed so far; read compares this against limit to size the next chunk.
	 */
	private int bytesRead = 0;
	/**
	 * Zero until setLimit is called; when enabled is false, read also caps each request at this
	 * value.
	 */
	private int limit = 0;
	private byte[] buffer = null;
	private int bufferPos = 0;
	private int available = 0;
	private ChannelReader reader = null;
	private Cipher cipher = null;
	private static final int BUFFER_SIZE = 1024;
	public static boolean enabled;

	public DecryptInputStream(InputStream inputStream, Cipher cipher)
	{
		super(inputStream);
		// Ciphertext chunks come through this reader's readFully rather than through in directly.
		reader = new ChannelReader(inputStream);
		buffer = null;
		bufferPos = 0;
		available = 0;
		this.cipher = cipher;
	}

	public InputStream getStream()
	{
		return in;
	}

	public void setLimit(int length)
	{
		limit = length;
	}

	public int read(byte b[])
		throws IOException
	{
		return read(b, 0, b.length);
	}

	public int read(byte b[], int offset, int length)
		throws IOException
	{
		boolean flag = enabled;
		if(!flag)
			if(length > limit)
				length = limit;

		boolean lastBlock = false;
		int requestedLength = length;
		int bytesToRead;
		while(length > 0)
		{
			if(flag)
				return available;

			if(available > 0)
			{
				bytesToRead = length;
				if(bytesToRead > available)
					bytesToRead = available;
				System.arraycopy(buffer, bufferPos, b, offset, bytesToRead);
				offset += bytesToRead;
				length -= bytesToRead;
				bufferPos += bytesToRead;
				available -= bytesToRead;
			}
			if(lastBlock)
				break;
			if(available == 0)
			{
				// the chunk that reaches the limit is the last one and is finalised
				bytesToRead = 1024;
				// With limit 2500 and bytesRead 2048, the sum 3072 exceeds 2500, so only 452 bytes
				// are read for this chunk.
				if((bytesRead + bytesToRead) > limit)
				{
					bytesToRead = limit - bytesRead;
					lastBlock = true;
				}
				byte chunk[] = new byte[bytesToRead];
				reader.readFully(chunk);
				bytesRead += bytesToRead;
				try
				{
					if(lastBlock)
						buffer = cipher.doFinal(chunk);
					else
						buffer = cipher.update(chunk);
					bufferPos = 0;
					available = buffer.length;
				}
				catch(Exception e)
				{
					// Cipher failures reach the caller as IOException carrying only the original
					// message.
					throw new IOException(e.getMessage());
				}
			}
		}
		// This is the length asked for after capping, not a count of the bytes copied.
		return requestedLength;
	}

	public int read()
		throws IOException
	{
		// A single byte still goes through the chunked decrypt path, and the result is masked to
		// the range 0 to 255.
		byte one_byte[] = new byte[1];
		read(one_byte);
		return one_byte[0] & 0xff;
	}

	public void close()
		throws IOException
	{
		in.close();
	}

}
