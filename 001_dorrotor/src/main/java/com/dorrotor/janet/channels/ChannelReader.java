/*
 * Decodes values from a byte stream: fixed-width integers and floating-point numbers in
 * little-endian order, strings prefixed by a four-byte length or by a base-128 length, single
 * UTF-8 characters and raw byte runs. Every read goes through the wrapped DataInputStream. The
 * fixed-width readers share the scratch arrays buf1 to buf8, so each call overwrites what the last
 * one left there. Most methods log the decoded value or its bytes in hex when verbose internal
 * logging is on.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;

public class ChannelReader {
    /**
     * Lengths up to this many bytes are read into one array; longer ones are gathered in pieces of
     * this size.
     */
    private static final int READ_CHUNK = 8192;

    DataInputStream in;
    /**
     * Scratch arrays for one, two, four and eight byte values, reused by every call, so they hold
     * only the last value read.
     */
    byte buf1[];
    byte buf2[];
    byte buf4[];
    byte buf8[];

    public ChannelReader(InputStream in) {
        this.in = new DataInputStream(in);
        this.buf1= new byte[1];
        this.buf2= new byte[2];
        this.buf4= new byte[4];
        this.buf8= new byte[8];
    }

    /**
     * Reads a four-byte little-endian length, then that many bytes, and decodes them with the
     * platform default charset, the layout ChannelWriter.writeString produces; a negative length
     * makes readBytes throw IOException.
     */
    public String readString() throws java.io.IOException {
        int i = readInt();
        byte buf[] = readBytes(i);

        String s = new String(buf);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, s);
        }
        return s;
    }

    /**
     * Reads a string preceded by its byte count in base-128 groups (least significant group
     * first, high bit set on every group but the last) and encoded as UTF-8 with up to three
     * bytes per character.
     */
    public String readUtf8() throws java.io.IOException {
        StringBuffer stringBuffer = new StringBuffer();
        // First length group; a value up to 0x7F is the whole length and no further group follows.
        int h1 = readUnsignedByte();

        byte[] buffer;
        if (h1 <= 0x7F) {
            buffer = readBytes(h1);
        }
        else {
            int h = h1;
            int bitFlag = 0x80;
            // Keeps only the low seven bits of the first group, and each further group is weighted
            // by the next power of 128; for 300 the bytes are 0xAC then 0x02, giving 44 plus 2
            // times 128.
            h1 = h1 ^ 0x80;
            boolean quit = false;
            while (!quit) {
                // h still holds the group read last, so the loop stops once a byte without the
                // high bit has been added.
                if (h <= 0x7F) {
                    quit = true;
                }
                else {
                    h = readUnsignedByte();
                    int d = 0;
                    if (h > 0x7F) {
                        d = h ^ 0x80;
                    } else {
                        d = h;
                    }
                    h1 = h1 + (d * bitFlag);
                    bitFlag *= 128;
                }
            }
            buffer = readBytes(h1);
        }

        // Each character is decoded from its own lead byte, so at most one char is appended per
        // one-, two- or three-byte sequence, and a surrogate pair per four-byte one.
        boolean quit = false;
        int k = 0;
        while(!quit) {
            if (k >= buffer.length) {
                quit = true;
            }
            else {
                boolean done = false;
                // Bytes 0 to 127 are ASCII and become a char directly.
                if (buffer[k] > -1 && buffer[k] < 128) {
                    stringBuffer.append((char)buffer[k]);
                    k++;
                    done = true;
                }
                while(!done) {
                    // Lead bytes 0xC2 to 0xDF start a two-byte sequence, 0xE0 to 0xEF a three-byte
                    // one, and 0xF0 to 0xF4 a four-byte one (a surrogate pair).
                    if (buffer[k] > -63 & buffer[k] < -32) {
                        stringBuffer.append(new String(buffer, k, 2, "UTF-8").toCharArray()[0]);
                        k += 2;
                        done = true;
                    }
                    else if ((buffer[k] > -33) &
                            (buffer[k] < -16)) {
                        stringBuffer.append(new String(buffer, k, 3, "UTF-8").toCharArray()[0]);
                        k += 3;
                        done = true;
                    }
                    else if ((buffer[k] > -17) & (buffer[k] < -11)) {
                        stringBuffer.append(new String(buffer, k, 4, "UTF-8"));
                        k += 4;
                        done = true;
                    }
                    else {
                        // Continuation bytes and any lead byte outside the ranges above are
                        // skipped one at a time and add nothing.
                        k++;
                        done = true;
                    }
                }
            }
        }

        String string = stringBuffer.toString();
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, stringBuffer.toString());
        }
        return string;
    }

    /**
     * Reads one character of one to three UTF-8 bytes, fetching the extra bytes only after the
     * lead byte shows how many there are. Any other lead byte, a four-byte lead included, consumes
     * just that byte and is cast to a char directly.
     */
    public char readChar() throws java.io.IOException {
        int h = 0;
        byte buffer[] = new byte[1];
        in.readFully(buffer);
        if ((buffer[0] > -1) & (buffer[0] < 128))
            h = (char)buffer[0];
        else if ((buffer[0] > -63) & (buffer[0] < -32)) {
            byte[] bytes = new byte[2];
            bytes[0] = buffer[0];
            in.readFully(buffer);
            bytes[1] = buffer[0];
            h = new String(bytes, 0, bytes.length, "UTF-8").toCharArray()[0];
        }
        else if ((buffer[0] > -33) & (buffer[0] < -16)) {
            byte[] bytes = new byte[3];
            bytes[0] = buffer[0];
            in.readFully(buffer);
            bytes[1] = buffer[0];
            in.readFully(buffer);
            bytes[2] = buffer[0];
            h = new String(bytes, 0, bytes.length, "UTF-8").toCharArray()[0];
        }
        else
            h = (char)buffer[0];

        return (char)h;
    }

    /**
     * Assembles four little-endian bytes into the IEEE 754 bit pattern, the inverse of
     * ChannelWriter.writeFloat; readFully logs the raw bytes rather than the float.
     */
    public float readFloat() throws java.io.IOException {
        readFully(buf4);
        return Float.intBitsToFloat((buf4[3] & 0xFF) << 24 |
                (buf4[2] & 0xFF) << 16 |
                (buf4[1] & 0xFF) << 8 |
                (buf4[0] & 0xFF));
    }

    /**
     * Same scheme over eight bytes, matching ChannelWriter.writeDouble.
     */
    public double readDouble() throws java.io.IOException {
        readFully(buf8);

        long bits =     ((long) buf8[7] & 0xFF) << 56 |
                ((long) buf8[6] & 0xFF) << 48 |
                ((long) buf8[5] & 0xFF) << 40 |
                ((long) buf8[4] & 0xFF) << 32 |
                ((long) buf8[3] & 0xFF) << 24 |
                ((long) buf8[2] & 0xFF) << 16 |
                ((long) buf8[1] & 0xFF) << 8 |
                ((long) buf8[0] & 0xFF);
        return Double.longBitsToDouble(bits);
    }

    /**
     * Byte 0 is the least significant; the & 0xFF after each cast stops sign extension from
     * filling the upper bits. Bytes 01 02 00 00 00 00 00 00 give 513.
     */
    public long readLong() throws java.io.IOException {
        in.readFully(buf8);
        long l = (((long) buf8[7] & 0xFF) << 56) |
                (((long) buf8[6] & 0xFF) << 48) |
                (((long) buf8[5] & 0xFF) << 40) |
                (((long) buf8[4] & 0xFF) << 32) |
                (((long) buf8[3] & 0xFF) << 24) |
                (((long) buf8[2] & 0xFF) << 16) |
                (((long) buf8[1] & 0xFF) << 8) |
                ((long) buf8[0] & 0xFF);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Long.toString(l) + "=" +
                    "[" + Integer.toHexString(buf8[0] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[1] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[2] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[3] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[4] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[5] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[6] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf8[7] & 0xff) + "]");
        }
        return l;
    }

    /**
     * Four bytes, least significant first; 2C 01 00 00 gives 300, and FF FF FF FF gives -1.
     */
    public int readInt() throws java.io.IOException {
        in.readFully(buf4);
        int i = (((int) buf4[3] & 0xFF) << 24) |
                (((int) buf4[2] & 0xFF) << 16) |
                (((int) buf4[1] & 0xFF) << 8) |
                ((int) buf4[0] & 0xFF);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Integer.toString(i) + "=" +
                    "[" + Integer.toHexString(buf4[0] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf4[1] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf4[2] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf4[3] & 0xff) + "]");
        }
        return i;
    }

    /**
     * Two little-endian bytes narrowed to a signed short; FF FF gives -1, 01 02 gives 513.
     */
    public short readShort() throws java.io.IOException {
        in.readFully(buf2);
        short s = (short)((((int) buf2[1] & 0xFF) << 8) | (((int) buf2[0] & 0xFF) ));
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL,
                    Integer.toString(s) + "=" +
                    "[" + Integer.toHexString(buf2[0] & 0xff) + "]" +
                    "[" + Integer.toHexString(buf2[1] & 0xff) + "]");
        }
        return s;
    }

    /**
     * The & 0xff turns the signed byte into 0 to 255.
     */
    public int readUnsignedByte() throws java.io.IOException {
        in.readFully(buf1);
        int i = (int)buf1[0] & 0xff;
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            Log.log(Log.VERBOSE, Log.INTERNAL, "[" + Integer.toHexString(i) + "]");
        }
        return i;
    }

    /**
     * One read that may fill only part of the buffer; it returns the count read, or -1 at end of
     * stream, so callers must check it.
     */
    public int readInto(byte buffer[]) throws java.io.IOException {
        int bytesRead = in.read(buffer);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < buffer.length; i++) {
                buf = buf.append( "[" + Integer.toHexString((int)buffer[i]) + "]");
            }
            Log.log(Log.VERBOSE, Log.INTERNAL, buf.toString());
        }
        return bytesRead;
    }
    
    /**
     * Blocks until the whole buffer is filled and throws EOFException if the stream ends first.
     */
    public void readFully(byte buffer[]) throws java.io.IOException {
        in.readFully(buffer);
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < buffer.length; i++) {
                buf = buf.append( "[" + Integer.toHexString((int)buffer[i]) + "]");
            }
            Log.log(Log.VERBOSE, Log.INTERNAL, buf.toString());
        }
    }

    /**
     * Closing the DataInputStream closes the stream it wraps as well.
     */
    public void close() throws java.io.IOException {
        in.close();
    }

    /**
     * Returns the unsigned value 0 to 255, never a negative byte.
     */
    public int readByte() throws java.io.IOException { return readUnsignedByte(); }

    public void readBytes(byte buffer[]) throws java.io.IOException { readFully(buffer); }

    /** Reads past as many bytes as the buffer holds; their values are not checked. */
    public void skipBytes(byte buffer[]) throws java.io.IOException { readFully(new byte[buffer.length]); }

    /**
     * Rejects a negative length before any array is sized from it.
     */
    private byte[] readBytes(int length) throws java.io.IOException {
        if (length < 0) {
            throw new java.io.IOException("Invalid length: " + length);
        }
        // A short length gets one exactly sized array, and readFully does the logging.
        if (length <= READ_CHUNK) {
            byte[] bytes = new byte[length];
            readFully(bytes);
            return bytes;
        }
        // Longer lengths are collected chunk by chunk, so memory grows only as bytes actually
        // arrive instead of being allocated for the full declared length up front.
        ByteArrayOutputStream collected = new ByteArrayOutputStream(READ_CHUNK);
        byte[] chunk = new byte[READ_CHUNK];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked; remaining tracks what is still owed, and end
            // of stream before that throws EOFException.
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            collected.write(chunk, 0, n);
            remaining -= n;
        }
        byte[] bytes = collected.toByteArray();
        if (Log.isEnabled(Log.VERBOSE, Log.INTERNAL)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                buf = buf.append( "[" + Integer.toHexString((int)bytes[i]) + "]");
            }
            Log.log(Log.VERBOSE, Log.INTERNAL, buf.toString());
        }
        return bytes;
    }
}
