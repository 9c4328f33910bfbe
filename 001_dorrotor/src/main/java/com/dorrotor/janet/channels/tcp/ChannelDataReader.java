/*
 * Decodes values in the little-endian layout ChannelDataWriter produces: readShort and readInt
 * build 2 and 4 bytes low byte first, and readString reads a readInt length followed by that many
 * bytes, decoded with the platform default charset. With verbose internal logging on, each read
 * also logs its raw bytes in hex.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChannelDataReader {
	
	DataInputStream in;
	
	public ChannelDataReader(InputStream in) {
		this.in = new DataInputStream(in);
	}
	
	/**
	 * A length of zero gives an empty string, and readLength rejects a negative one. The hex dump
	 * sign-extends bytes, so 0x80 is logged as ffffff80.
	 */
	public String readString() throws IOException {
		int len = readInt();
		byte[] buffer = readLength(len);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			StringBuffer b = new StringBuffer();
			for (int ii = 0; ii < buffer.length; ii++)
				b = b.append("[" + Integer.toHexString(buffer[ii]) + "]");
			Log.log(Log.VERBOSE, Log.INTERNAL, b.toString());
		}
		String string = new String(buffer);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE, Log.INTERNAL, string);
		return string;
	}
	
	public short readShort() throws IOException {
		int byte1 = in.readUnsignedByte();
		int byte2 = in.readUnsignedByte();
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			String s = "[" + Integer.toHexString(byte1) + "]" + "[" + Integer.toHexString(byte2) + "]";
			Log.log(Log.VERBOSE, Log.INTERNAL, s);
		}
		// The first byte is the low byte, so bytes 0x34, 0x12 give 0x1234. The cast keeps 16 bits,
		// so 0xFF, 0xFF gives -1.
		return (short) (byte1 + (byte2 << 8));
	}
	
	public int readInt() throws IOException {
		int byte1 = in.readUnsignedByte();
		int byte2 = in.readUnsignedByte();
		int byte3 = in.readUnsignedByte();
		int byte4 = in.readUnsignedByte();
		// Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678, and a fourth byte of 0x80 or more makes
		// the value negative.
		int value = byte1 + (byte2 << 8) + (byte3 << 16) + (byte4 << 24);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			String s = Integer.toString(value) + "=" + "[" + Integer.toHexString(byte1) + "]" + "[" + Integer.toHexString(byte2) + "]" + "[" + Integer.toHexString(byte3) + "]" + "[" + Integer.toHexString(byte4) + "]";
			Log.log(Log.VERBOSE, Log.INTERNAL, s);
		}
		return value;
	}
	
	private byte[] readLength(int len) throws IOException {
		if (len < 0)
			throw new IOException("Invalid string length: " + len);
		// Reading in chunks of at most 8192 bytes means a large claimed length only grows the
		// output buffer as data actually arrives. readFully throws EOFException if the stream ends
		// before len bytes.
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			bytes.write(chunk, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}
	
	private long readLong() throws IOException {
		return in.readLong();
	}
	
	private float readFloat() throws IOException {
		return in.readFloat();
	}
	
	private double readDouble() throws IOException {
		return in.readDouble();
	}
	
	public int readSome(byte[] buffer) throws IOException {
		// This may fill only part of the buffer and returns the count read, or -1 at end of
		// stream, while the log still dumps the whole buffer.
		int v = in.read(buffer);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			StringBuffer b = new StringBuffer();
			for (int ii = 0; ii < buffer.length; ii++)
				b = b.append("[" + Integer.toHexString(buffer[ii]) + "]");
			Log.log(Log.VERBOSE, Log.INTERNAL, b.toString());
		}
		return v;
	}
	
	public void readFully(byte[] buffer) throws IOException {
		in.readFully(buffer);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			StringBuffer b = new StringBuffer();
			for (int ii = 0; ii < buffer.length; ii++)
				b = b.append("[" + Integer.toHexString(buffer[ii]) + "]");
			Log.log(Log.VERBOSE, Log.INTERNAL, b.toString());
		}
	}
	
	public int readByte() throws IOException {
		// Returns 0 to 255, or -1 at end of stream instead of throwing.
		int b = in.read();
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE, Log.INTERNAL, "[" + Integer.toHexString(b) + "]");
		return b;
	}
	
	public void close() throws IOException {
		in.close();
	}
}
