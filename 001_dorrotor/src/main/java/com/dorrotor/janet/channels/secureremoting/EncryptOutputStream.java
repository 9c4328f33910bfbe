/*
 * Encrypts everything written to it through a javax.crypto Cipher before passing it on to the
 * wrapped stream. Each write feeds cipher.update and forwards whatever ciphertext is ready, which
 * may be nothing while a block is incomplete. flush calls doFinal to emit the remaining output and
 * then flushes the wrapped stream, so each flush ends one encrypted message. close flushes before
 * it closes.
 */
package com.dorrotor.janet.channels.secureremoting;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class EncryptOutputStream extends FilterOutputStream
{
	private Cipher cipher = null;

	public EncryptOutputStream(OutputStream stream, Cipher cipher)
	{
		super(stream);
		this.cipher = cipher;
	}

	public OutputStream getStream()
	{
		return out;
	}

	public void write(int data)	throws IOException
	{
		byte[] bytes = new byte[1];
		bytes[0] = (byte)data;
		// For a block cipher, most single-byte updates return no output until a whole block has
		// built up.
		byte[] blockOfBytes = cipher.update(bytes);
		if(blockOfBytes != null)
			out.write(blockOfBytes);
	}

	public void write(byte[] b)
		throws IOException
	{
		byte[] encrypted = null;
		encrypted = cipher.update(b);
		if(encrypted != null)
			out.write(encrypted);
	}

	public void write(byte[] b, int off, int len)
		throws IOException
	{
		byte[] encrypted = null;
		// Without this override, FilterOutputStream would route the array one byte at a time
		// through write(int).
		encrypted = cipher.update(b, off, len);
		if(encrypted != null)
			out.write(encrypted);
	}

	public void flush()
		throws IOException
	{
		byte[] encrypted = null;
		try
		{
			// doFinal resets the cipher to its initialised state, so writes after a flush begin a
			// new message under the same key.
			encrypted = cipher.doFinal();
			if(encrypted != null)
				out.write(encrypted);
		}
		catch(IllegalBlockSizeException ibse)
		{
			// Both failure cases are rethrown as IOException, with a prefix from xorDecode placed
			// before the cipher's message.
			throw new IOException((new StringBuffer()).append(xorDecode("")).append(ibse.getMessage()).toString());
		}
		catch(BadPaddingException bpe)
		{
			throw new IOException((new StringBuffer()).append(xorDecode("")).append(bpe.getMessage()).toString());
		}
		out.flush();
	}

	public void close()
		throws IOException
	{
		// The final block is written before the wrapped stream closes.
		flush();
		out.close();
	}

	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		final int length = chars.length;
		int i = 0;
		// XOR with a five-value repeating key; the first character is always processed
		do {
			int key;
			switch(i % 5) {
			case 0: key = 125; break;
			case 1: key = 34; break;
			case 2: key = 120; break;
			case 3: key = 68; break;
			default: key = 93; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		} while(i < length);
		return new String(chars);
	}
}
