/*
 * Encodes values for ChannelDataReader: writeShort and writeInt emit bytes low byte first, and
 * writeString sends the encoded byte length as a writeInt followed by the bytes in the platform
 * default charset. Verbose internal logging records each write.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChannelDataWriter {
	
	DataOutputStream out;
	
	public ChannelDataWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}
	
	public void writeString(String v) throws IOException {
		// The prefix counts encoded bytes, not characters, so it can exceed v.length() for
		// non-ASCII text.
		byte[] b = v.getBytes();
		writeInt(b.length);
		writeBytes(b);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE, Log.INTERNAL, v);
	}
	
	public void writeBytes(byte[] v) throws IOException {
		out.write(v);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
			StringBuffer buff = new StringBuffer();
			for(int ii=0;ii < v.length;ii++)
				buff = buff.append("[" + Integer.toHexString(v[ii]) + "]");
			Log.log(Log.VERBOSE, Log.INTERNAL,buff.toString());
		}
	}
	
	public void writeByte(int v) throws IOException {
		out.write(v);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE,Log.INTERNAL,"[" + Integer.toHexString(v) + "]");
	}
	
	public void writeShort(int v) throws IOException {
		int byte1 = v & 0xFF;
		int byte2 = ((v ^ 0xFFFF00FF) >>> 8);
		// DataOutputStream.write(int) keeps only the low eight bits, so v = 0x1234 is written as
		// 0x34 then 0x12.
		out.write(byte1);
		out.write(byte2);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE, Log.INTERNAL, Integer.toString(v)+"="+"["+Integer.toHexString(byte1)+"]"+"["+Integer.toHexString(byte2)+"]");
	}
		
	public void writeInt(int v) throws IOException {
		int byte1 = v & 0xFF;
		int byte2 = ((v ^ 0xFF) >>> 8);
		int byte3 = ((v ^ 0xFFFF) >>> 16);
		int byte4 = (int) (((long) (v ^ 0xFFFFFF)) >>> 24);
		// For v = 0x12345678 the stream gets 0x78, 0x56, 0x34, 0x12, each call keeping only the
		// low eight bits of its argument.
		out.write(byte1);
		out.write(byte2);
		out.write(byte3);
		out.write(byte4);
		if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL))
			Log.log(Log.VERBOSE, Log.INTERNAL, Integer.toString(v)+"="+"["+Integer.toHexString(byte1)+"]"+"["+Integer.toHexString(byte2)+"]"+"["+Integer.toHexString(byte3)+"]"+"["+Integer.toHexString(byte4)+"]");
	}
	
	public int size() {
		// Counts the bytes written through this DataOutputStream since it was created.
		return out.size();
	}
	
	public void flush() throws IOException {
		out.flush();
	}
	
	public void close() throws IOException {
		out.close();
	}
}
