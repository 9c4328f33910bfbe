package com.dorrotor.janet.channels;

import java.util.Base64;

/**
 * Base64 text of byte arrays, as used by the secure-remoting key exchange and SOAP base64 values.
 */
public class Base64Codec {
    public static String encode(byte[] data) {
        // Standard alphabet with '=' padding and no line breaks, which decode accepts back.
        return Base64.getEncoder().encodeToString(data);
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
