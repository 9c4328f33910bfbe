package com.dorrotor.janet.formatters;

import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.formatters.binary.BinaryFormatter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Decodes a method call whose bytes are laid out by hand after the public .NET binary format
 * definition (MS-NRBF), not by the formatter itself.
 */
public class NrbfDecodeTest {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    void bytes(int... b) {
        for (int x : b) out.write(x);
    }

    void int32(int v) {
        bytes(v & 0xFF, (v >> 8) & 0xFF, (v >> 16) & 0xFF, (v >>> 24));
    }

    /** LengthPrefixedString: UTF-8 bytes after a length in 7-bit groups, low group first. */
    void lps(String s) throws Exception {
        byte[] b = s.getBytes("UTF-8");
        int n = b.length;
        while (n >= 0x80) {
            bytes((n & 0x7F) | 0x80);
            n >>= 7;
        }
        bytes(n);
        out.write(b);
    }

    /** The records before the arguments of a call to Drawing.count. */
    void callCount() throws Exception {
        bytes(0x00); int32(0); int32(0); int32(1); int32(0);        // SerializationHeaderRecord
        bytes(0x15); int32(0x14);                                    // BinaryMethodCall: ArgsIsArray | NoContext
        bytes(0x12); lps("count");                                   // MethodName: StringValueWithCode
        bytes(0x12); lps("com.dorrotor.janet.formatters.Drawing, Shapes");
    }

    @Test
    public void decodesHandBuiltMethodCall() throws Exception {
        char[] c = new char[200];
        Arrays.fill(c, 'x');
        String longText = new String(c) + "\u00e9";

        callCount();
        bytes(0x10); int32(1); int32(3);                             // ArraySingleObject, id 1, 3 items
        bytes(0x06); int32(2); lps(longText);                        // BinaryObjectString, id 2
        bytes(0x08, 0x08); int32(-5);                                // MemberPrimitiveTyped Int32
        bytes(0x0A);                                                 // ObjectNull
        bytes(0x0B);                                                 // MessageEnd

        MethodMessage read = new BinaryFormatter().deserialize(new ByteArrayInputStream(out.toByteArray()), new ChannelConfig(), null);
        assertEquals("count", read.getMethodName());
        assertEquals("com.dorrotor.janet.formatters.Drawing", read.getClassName());
        assertEquals("Shapes", read.getAssemblyName());
        assertArrayEquals(new Object[]{longText, Integer.valueOf(-5), null}, read.getArgs());
    }

    @Test
    public void decodesTypedArraysOfSignedBytesAndUnsignedInts() throws Exception {
        callCount();
        bytes(0x10); int32(1); int32(2);
        bytes(0x09); int32(2); bytes(0x09); int32(3);                      // MemberReference to each array
        bytes(0x0F); int32(2); int32(2); bytes(0x0A); bytes(0x01, 0xFE); // ArraySinglePrimitive SByte
        bytes(0x0F); int32(3); int32(1); bytes(0x0F); int32(7);           // ArraySinglePrimitive UInt32
        bytes(0x0B);

        Object[] args = new BinaryFormatter().deserialize(new ByteArrayInputStream(out.toByteArray()), new ChannelConfig(), null).getArgs();
        assertArrayEquals(new byte[]{1, -2}, (byte[]) args[0]);
        assertArrayEquals(new int[]{7}, (int[]) args[1]);
    }
}
