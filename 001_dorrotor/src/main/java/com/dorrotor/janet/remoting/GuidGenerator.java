/*
 * Makes GUID-like identifiers from the current millisecond time, a process-wide 14-bit sequence
 * counter, and six bytes taken from the local host address, or random bytes if that lookup fails.
 * The constructor splits these into the time and clock-sequence fields. toString formats them once
 * and caches the text, and hashCode and equals both work from that text.
 */
package com.dorrotor.janet.remoting;

import java.net.InetAddress;
import java.util.Random;

/** A GUID generator class
 */

public class GuidGenerator {

    private static Object sequenceLock = new Object();
    /**
     * Shared by all instances and guarded by sequenceLock; the first GUID gets 0.
     */
    private static int sequenceCounter = 0;

    private String cachedString;
    private long timeLow;
    private int timeMid;
    private int timeHighAndVersion;
    private int clockSeqHighAndReserved;
    private int clockSeqLow;
    private int node[] = null;
    private static int macAddress[] = new int[6];
    private static String macAddressHex;
    private int hash;

    static {
        byte rawMacAddress[] = null;
        try {
            // These are the host's IP address bytes. An IPv4 address gives four bytes, leaving
            // entries 4 and 5 at zero, and only the first six bytes of a longer address are used.
            rawMacAddress = InetAddress.getLocalHost().getAddress();
        } catch (Throwable th) {
            rawMacAddress = new byte[6];
            new Random().nextBytes(rawMacAddress);
        }

        for (int i = 0; i < rawMacAddress.length; i++) {
            if (i < 6) {
                macAddress[i] = rawMacAddress[i] & 0xFF;
            }
        }

        // create a hex string out of the mac address
        StringBuffer macStr = new StringBuffer();
        for (int i = 0; i < macAddress.length; i++) {
            // Pads values below 0x10 with a leading zero, so the string is always 12 hex digits.
            macStr.append(macAddress[i] < 0x10 ? "0" : "");
            macStr.append(Integer.toHexString(macAddress[i] & 0xFF));
        }

        macAddressHex = macStr.toString();
    }

    public GuidGenerator() {
        long currentTime;
        int count;

        currentTime = System.currentTimeMillis();

        // get counter, wrapping back to 1 once it reaches 16384
        synchronized (sequenceLock) {
            // Keeps the counter within 14 bits; after 16383 the next value is 1, not 0.
            if (sequenceCounter >= 16384) {
                sequenceCounter = 1;
            }
            count = sequenceCounter;
            sequenceCounter = count + 1;
        }

        // Splits the millisecond time into bits 0-31, bits 32-47, and 12 bits from 48-59, with
        // 1<<12 added as a version marker.
        timeLow = currentTime & 0xFFFFFFFFL;
        timeMid = (int) ((currentTime >>> 32) & 0xFFFF);
        timeHighAndVersion = (int) ((currentTime >>> 48) & 0x0FFF);
        timeHighAndVersion |= (1 << 12);
        // Example: count 300 gives clockSeqLow 300 & 0xFF = 0x2c and clockSeqHighAndReserved (300
        // >>> 8) | 0x50 = 0x51.
        clockSeqLow = count & 0xFF;
        clockSeqHighAndReserved = (count >>> 8) & 0x3F;
        clockSeqHighAndReserved |= 0x50;

        node = macAddress;

        // generate a hashkey by hashing the string
        hash = this.toString().hashCode();
    }

    /**
     * Formats the GUID once and caches the result.
     */

    public String toString() {
        if (cachedString == null) {
            // A 36-character template. Each field's hex digits are copied right-aligned to end
            // just before the given offset, so the template's zeros remain as leading padding and
            // the separators stay at 8, 13, 18 and 23.
            char[] guid = "00000000_0000_0000_0000_000000000000".toCharArray();
            char[] hex = Long.toHexString(timeLow).toCharArray();

            System.arraycopy(hex, 0, guid, 8 - hex.length, hex.length);
            hex = Integer.toHexString(timeMid).toCharArray();
            System.arraycopy(hex, 0, guid, 13 - hex.length, hex.length);
            hex = Integer.toHexString(timeHighAndVersion).toCharArray();
            System.arraycopy(hex, 0, guid, 18 - hex.length, hex.length);
            hex = Integer.toHexString(clockSeqHighAndReserved).toCharArray();
            // The two clock-sequence fields share one four-digit group, high byte at 19-20 and low
            // byte at 21-22, so 0x51 and 0x2c give 512c.
            System.arraycopy(hex, 0, guid, 21 - hex.length, hex.length);
            hex = Integer.toHexString(clockSeqLow).toCharArray();
            System.arraycopy(hex, 0, guid, 23 - hex.length, hex.length);
            // Reference comparison: the shared static array uses the precomputed hex string, and
            // any other node array is formatted the same way here.
            if (node == macAddress) {
                hex = macAddressHex.toCharArray();
                System.arraycopy(hex, 0, guid, 24, hex.length);
            } else {
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < node.length; i++)                {
                    b.append(node[i] < 0x10 ? "0" : "");
                    b.append(Integer.toHexString(node[i] & 0xFF));
                }
                hex = b.toString().toCharArray();
                System.arraycopy(hex, 0, guid, 24, hex.length);
            }
            cachedString = new String(guid);
        }
        return cachedString;
    }

    /**
     * Computed once in the constructor from the formatted string, so equal strings give equal
     * hashes.
     */
    public int hashCode() {
        return hash;
    }

    public boolean equals(Object o) {
        // Compares the formatted strings. cachedString is already filled because the constructor
        // calls toString.
        return ((GuidGenerator) o).cachedString.equals(cachedString);
    }

}
