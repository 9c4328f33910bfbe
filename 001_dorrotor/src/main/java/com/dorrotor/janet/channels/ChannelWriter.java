/*
 * Encodes values in the byte layout ChannelReader decodes: little-endian fixed-width numbers,
 * length-prefixed strings, UTF-8 characters and raw bytes. Built over a caller's stream, it writes
 * through a BufferedOutputStream, so flush or close is needed to push bytes through. Built with no
 * argument, it collects bytes in memory, which getLength measures and writeTo copies out. Most
 * writes log the value or its bytes in hex when verbose internal logging is on.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

public class ChannelWriter {
    /**
     * A BufferedOutputStream or a ByteArrayOutputStream, depending on the constructor used.
     */
    OutputStream out;

    public ChannelWriter(OutputStream out) {
        this.out = new BufferedOutputStream(out);
    }

    public ChannelWriter() {
        this.out = new ByteArrayOutputStream();
    }

    /**
     * Encodes with the platform default charset and prefixes the byte count, not the char count,
     * as a four-byte little-endian int.
     */
    public void writeString(StringBuffer buffer) throws java.io.IOException {
        byte bytes[] = buffer.toString().getBytes();
        writeInt(bytes.length);
        writeBytes(bytes);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, buffer.toString());
        }
    }

    /**
     * Writes the string encoded as UTF-8 (four bytes for a surrogate pair), preceded by its
     * byte count in base-128 groups (least significant group first, high bit set on every group
     * but the last).
     */
    public void writeUtf8(final StringBuffer buffer) throws java.io.IOException {
        // The body is encoded first, because the length prefix counts bytes, not characters.
        // The whole string is encoded at once, so a surrogate pair becomes one four-byte sequence.
        ByteArrayOutputStream tempWriter = new ByteArrayOutputStream();
        tempWriter.write(buffer.toString().getBytes("UTF-8"));
        int s = tempWriter.size();
        // Lengths under 128 fit in one group with the high bit clear.
        if (s < 128) {
            writeByte(s);
        }
        else {
            Vector buf = new Vector();
            int max = 128;
            // Finds the largest power of 128 not above s; for 300 max stays 128, for 20000 it
            // becomes 16384.
            while (s >= max * 128) {
                max *= 128;
            }
            // Splits s into base-128 digits, most significant first; 300 gives 2, then the
            // remainder 44 is added after the loop.
            while (max >= 128) {
                buf.add(new Integer(s / max));
                s = s % max;
                max /= 128;
            }
            buf.add(new Integer(s));
            // Walks the digits backwards so the least significant goes first, setting the high bit
            // on all but the last; 300 is written as 0xAC then 0x02.
            for (int i = buf.size() - 1; i >= 0; i--) {
                Integer a = (Integer)buf.get(i);
                if (i == 0) {
                    writeByte(a.intValue());
                }
                else {
                    writeByte(a.intValue() + 0x80);
                }
            }
        }
        writeBytes(tempWriter.toByteArray());
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, buffer.toString());
        }
    }

    /**
     * Chars below 128 go out as one byte; any other char goes out as the bytes String.getBytes
     * gives for it alone in UTF-8.
     */
    private void writeCharTo(char ch, OutputStream out) throws java.io.IOException {
        if ((int)ch > -1 && (int)ch < 128)
            out.write((int)ch);
        else {
            byte[] bytes = ("" + ch).getBytes("UTF-8");
            boolean quit = false;
            int k = 0;
            while (!quit) {
                if (k >= bytes.length) {
                    quit = true;
                }
                else {
                    out.write(bytes[k]);
                    k++;
                }
            }
        }
    }

    /**
     * Only the no-argument constructor makes out a ByteArrayOutputStream; a stream-backed writer
     * holds a BufferedOutputStream, which matches neither check, so it returns 0.
     */
    public int size2() {
        if (out instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream)out).size();
        }
        else if (out instanceof DataOutputStream) {
            return ((DataOutputStream)out).size();
        }
        return 0;
    }

    public void writeChar(char ch) throws java.io.IOException {
        writeCharTo(ch,out);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, "" + ch);
        }
    }

    /**
     * Writes the IEEE 754 bits as a little-endian int, the layout readFloat expects.
     */
    public void writeFloat(float f) throws java.io.IOException {
        writeInt(Float.floatToIntBits(f));
    }

    /**
     * Copies the in-memory bytes to os; on a stream-backed writer it writes nothing.
     */
    public void writeTo2(OutputStream os) throws java.io.IOException {
        if (out instanceof ByteArrayOutputStream) {
            ((ByteArrayOutputStream)out).writeTo(os);
        }
    }

    public void writeDouble(double d) throws java.io.IOException {
        writeLong(Double.doubleToLongBits(d));
    }

    /**
     * Eight bytes, least significant first. Each XOR flips only bits below its shift, so they are
     * shifted away, and write keeps just the low eight bits of what remains; 513 becomes 01 02 00
     * 00 00 00 00 00.
     */
    public void writeLong(long i) throws java.io.IOException {
        int i1 = (int)i & 0xFF;
        int i2 = (int)((i ^ 0xFFL) >>> 8);
        int i3 = (int)((i ^ 0xFFFFL) >>> 16);
        int i4 = (int)((i ^ 0xFFFFFFL) >>> 24);
        int i5 = (int)((i ^ 0xFFFFFFFFL) >>> 32);
        int i6 = (int)((i ^ 0xFFFFFFFFFFL) >>> 40);
        int i7 = (int)((i ^ 0xFFFFFFFFFFFFL) >>> 48);
        int i8 = (int)((i ^ 0xFFFFFFFFFFFFL) >>> 56);
        out.write(i1);
        out.write(i2);
        out.write(i3);
        out.write(i4);
        out.write(i5);
        out.write(i6);
        out.write(i7);
        out.write(i8);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Long.toString(i) + "=" +
                    "[" + Integer.toHexString(i1) + "]" +
                    "[" + Integer.toHexString(i2) + "]" +
                    "[" + Integer.toHexString(i3) + "]" +
                    "[" + Integer.toHexString(i4) + "]" +
                    "[" + Integer.toHexString(i5) + "]" +
                    "[" + Integer.toHexString(i6) + "]" +
                    "[" + Integer.toHexString(i7) + "]" +
                    "[" + Integer.toHexString(i8) + "]");
        }
    }

    /**
     * Same scheme over four bytes; 300 becomes 2C 01 00 00.
     */
    public void writeInt(int i) throws java.io.IOException {
        int i1 = i & 0xFF;
        int i2 = (i ^ 0xFF) >>> 8;
        int i3 = (i ^ 0xFFFF) >>> 16;
        int i4 = (int)((i ^ 0xFFFFFFL) >>> 24);
        out.write(i1);
        out.write(i2);
        out.write(i3);
        out.write(i4);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Integer.toString(i) + "=" +
                    "[" + Integer.toHexString(i1) + "]" +
                    "[" + Integer.toHexString(i2) + "]" +
                    "[" + Integer.toHexString(i3) + "]" +
                    "[" + Integer.toHexString(i4) + "]");
        }
    }

    /**
     * Writes bits 0 to 7 then 8 to 15; the XOR leaves bits 8 to 15 untouched, and write drops
     * anything above them.
     */
    public void writeShort(int i) throws java.io.IOException {
        int i1 = i & 0xFF;
        int i2 = (i ^ 0xFFFF00FF) >>> 8;
        out.write(i1);
        out.write(i2);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Integer.toString(i) + "=" +
                    "[" + Integer.toHexString(i1) + "]" +
                    "[" + Integer.toHexString(i2) + "]");
        }
    }

    /**
     * One byte, 1 for true and 0 for false.
     */
    public void writeBoolean(boolean b) throws java.io.IOException {
        int i = (b) ? 1 : 0;
        out.write(i);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, "[" + Integer.toHexString(i) + "]");
        }
    }

    public void writeBytes(byte buffer[]) throws java.io.IOException {
        out.write(buffer);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < buffer.length; i++) {
                buf = buf.append( "[" + Integer.toHexString((int)buffer[i]) + "]");
            }
            Log.log(Log.VERBOSE, Log.INTERNAL, buf.toString());
        }
    }
    
    /**
     * Only the low eight bits of i reach the stream.
     */
    public void writeByte(int i) throws java.io.IOException {
        out.write(i);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, "[" + Integer.toHexString(i) + "]");
        }
    }

    public void write(int i) throws java.io.IOException { writeByte(i); }

    public int getLength() { return size2(); }

    public void writeTo(OutputStream os) throws java.io.IOException { writeTo2(os); }

    public void flush() throws java.io.IOException {
        out.flush();
    }

    /**
     * BufferedOutputStream flushes before closing, and the stream beneath is closed too.
     */
    public void close() throws java.io.IOException {
        out.close();
    }
}
