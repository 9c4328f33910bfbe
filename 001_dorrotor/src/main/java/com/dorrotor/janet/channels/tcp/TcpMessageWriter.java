package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TcpMessageWriter {
	/*
	* Instance Data
	*/
	DataOutputStream out;
	
	/*
	* Constructor
	*/
	public TcpMessageWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}
	
	/*
	* Public Methods
	*/
	/**
	 * Write a length-prefixed string to the stream
	 * @param value String
	 * @throws IOException
	 */
	public void writeString(String value) throws IOException {
		byte[] b = value.getBytes();
		writeInt(b.length);
		writeBytes(b);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			Log.write(Log.VERBOSE, Log.INTERNAL, value);
		}
	}

	/**
	 * Write an array of bytes to the stream
	 * @param value byte[]
	 * @throws IOException
	 */
	public void writeBytes(byte[] value) throws IOException {
		out.write(value);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0 ; i < value.length; i++) {
				buf.append("[" + Integer.toHexString(value[i]) + "]");
			}
			Log.write(Log.VERBOSE, Log.INTERNAL, buf.toString());
		}
	}

	/**
	 * Write a byte
	 * @param value int
	 * @throws IOException
	 */
	public void writeByte(int value) throws IOException {
		out.write(value);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			Log.write(Log.VERBOSE, Log.INTERNAL, "[" + Integer.toHexString(value) + "]");
		}
	}

	/**
	 * Write a 16 bit number to the stream, low byte first
	 * @param value int
	 * @throws IOException
	 */
	public void writeShort(int value) throws IOException {
		int byte1 = value & 0xff;
		int byte2 = (value ^ 0xffff00ff) >>> 8;
		out.write(byte1);
		out.write(byte2);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			Log.write(Log.VERBOSE, Log.INTERNAL, Integer.toString(value) + "=" + "[" + Integer.toHexString(byte1) + "]" + "[" + Integer.toHexString(byte2) + "]");
		}
	}

	/**
	 * Write a 32 bit number to the stream, low byte first
	 * @param value int
	 * @throws IOException
	 */
	public void writeInt(int value) throws IOException {
		int byte1 = value & 0xff;
		int byte2 = (value ^ 0xff) >>> 8;
		int byte3 = (value ^ 0xffff) >>> 16;
		int byte4 = (int) ((value ^ 0xffffffL) >>> 24);
		out.write(byte1);
		out.write(byte2);
		out.write(byte3);
		out.write(byte4);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			Log.write(Log.VERBOSE, Log.INTERNAL, Integer.toString(value) + "=" + "[" + Integer.toHexString(byte1) + "]" + "[" + Integer.toHexString(byte2) + "]" + "[" + Integer.toHexString(byte3) + "]" + "[" + Integer.toHexString(byte4) + "]");
		}
	}

	/**
	 * Get the number of bytes written so far
	 * @return int
	 */
	public int size() {
		return out.size();
	}

	/**
	 * Flush any remaining data
	 * @throws IOException
	 */
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Close the writer
	 * @throws IOException
	 */
	public void close() throws IOException {
		out.close();
	}
	
}
