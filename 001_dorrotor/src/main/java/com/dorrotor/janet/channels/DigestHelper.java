/*
 * Produces an Authorization header value for a digest challenge-response. buildAuthHeader splits
 * the server challenge into tokens and pulls quoted values out by prefix, then makes a random
 * client nonce. It then chains hashHa1 into hashResponse to get the response hash, and joins the
 * fields into one string. toHex renders each hash and the client nonce as 32 lowercase hex bytes.
 * Every literal passes through decode before use. Any exception during hashing or assembly is
 * printed and yields a null header.
 */
package com.dorrotor.janet.channels;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class DigestHelper
{
    private static final byte[] EMPTY_BYTE_ARRAY = "".getBytes();
    private static final byte[] EMPTY_ARRAY = new byte[] {};
    /** Nonce count: each header is the first use of the server's nonce. */
    private static final byte[] NONCE_COUNT = "00000001".getBytes();

    /**
     * Sixteen random bytes become 32 hex chars in generateNonce.
     */
    private static final int NONCE_SIZE = 16;
    /**
     * toHex always writes 32 bytes from the first 16 input bytes, so every input it gets must hold
     * at least 16 bytes.
     */
    private static final int HEX_DIGEST_SIZE = 32;

    /**
     * Joins the fields inside each hash input, as in user:realm:password.
     */
    private static final byte SEPARATOR = ':';

    public static String buildAuthHeader(String method,
                                  String uri,
                                  String challenge,
                                  String username,
                                  String password) {
        String header = null;
        // The body is always empty here, so the body-hash branch in hashResponse hashes zero
        // bytes.
        byte[] postBody = EMPTY_BYTE_ARRAY;

        byte[] qop = null;
        byte[] realm = null;
        byte[] nonce = null;
        byte[] cnonce = generateNonce();

        String opaque = null;
        String token = null;

        boolean md5Sess = false;

        // Each token is then tested against a series of prefixes; the first match wins and later
        // prefixes are skipped via continue.
        StringTokenizer st = new StringTokenizer(challenge, decode(""));
        while (st.hasMoreTokens()) {
            token = st.nextToken();

            boolean matches = token.startsWith(decode(""));
            if (matches) {
                // The substring drops a 5-char prefix and the final char; a 12-char token yields
                // chars 5 to 10, six in all.
                qop = token.substring(5, token.length() - 1).getBytes();
                continue;
            }
            matches = token.startsWith(decode(""));
            if (matches) {
                realm = token.substring(7, token.length() - 1).getBytes();
                continue;
            }
            matches = token.startsWith(decode(""));
            if (matches) {
                nonce = token.substring(7, token.length() - 1).getBytes();
                continue;
            }
            matches = token.startsWith(decode(""));
            if (matches) {
                // md5Sess becomes true only when this value equals the decoded literal ignoring
                // case; a later non-matching token never resets it.
                if (!token.substring(11, token.length() - 1).equalsIgnoreCase(decode("")))
                    continue;
                md5Sess = true;
                continue;
            }

            matches = token.startsWith(decode(""));
            if (matches) {
                // opaque is kept as a String because it is echoed verbatim into the header and
                // never hashed.
                opaque = token.substring(8, token.length() - 1);
            }
        }

        // Create Outbound Authorization...
        try {
            // Compute Ha1
            byte[] ha1 = hashHa1(md5Sess, username.getBytes(), realm, password.getBytes(), nonce, cnonce);

            // Compute Digest Response...
            byte[] digestResponse = hashResponse(ha1, nonce, NONCE_COUNT, cnonce, qop, method.getBytes(), uri.getBytes(),
                                                 postBody);

            // Construct Authorization Header Value...
            StringBuffer result = new StringBuffer(decode(""))
                .append(username)
                .append(decode(""))
                .append(decode(""))
                .append(new String(realm))
                .append(decode(""))
                .append(decode(""))
                .append(new String(qop))
                .append(decode(""))
                .append(decode(""))
                .append(md5Sess ? decode("") : decode(""))
                .append(decode(""))
                .append(decode(""))
                .append(uri)
                .append(decode(""))
                .append(decode(""))
                .append(new String(nonce))
                .append(decode(""))
                .append(decode(""))
                .append(new String(NONCE_COUNT))
                .append(decode(""))
                .append(decode(""))
                .append(new String(cnonce))
                .append(decode(""))
                .append(decode(""))
                .append(new String(digestResponse))
                .append("");
            // opaque is appended only when the challenge supplied it.
            if (opaque != null) {
                result = result
                    .append(decode(""))
                    .append(opaque)
                    .append("");
            }
            header = result.toString();

        } catch (Exception e) {
            // header is still null at this point, so callers receive null on any failure.
            e.printStackTrace();
        }

        return header;
    }

    private static byte[] generateNonce() {
        SecureRandom random = new SecureRandom();
        byte[] nonce = new byte[NONCE_SIZE];
        random.nextBytes(nonce);
        return toHex(nonce);
    }

    private static byte[] toHex(byte[] binaryData) {
        byte[] result = new byte[HEX_DIGEST_SIZE];
        for (int i = 0; i < 16; i++) {
            // Masking after the shift undoes sign extension. For byte 0xA7 (-89), -89 >> 4 is -6,
            // and -6 & 0x0f is 10, giving 'a'. The low nibble 7 then gives '7', so the pair is
            // "a7".
            byte value = (byte) ((binaryData[i] >> 4) & 0x0f);
            if ( value <= 9 ) {
                result[i * 2] = (byte) (value + '0');
                } else {
                result[i * 2] = (byte) (value + 'a' - 10);
            }

            value = (byte) (binaryData[i] & 0x0f);
            if ( value <= 9 ) {
                result[i * 2 + 1] = (byte) (value + '0');
                } else {
                result[i * 2 + 1] = (byte) (value + 'a' - 10);
            }
        }
        return result;
    }

    /**
     * HA1 hashes user:realm:password. In session mode the second pass feeds the binary first
     * digest, not its hex form, followed by :nonce:cnonce.
     */
    private static byte[] hashHa1(boolean isMD5Sess,
                                  byte[] userBytes,
                                  byte[] realmBytes,
                                  byte[] passwdBytes,
                                  byte[] nonceBytes,
                                  byte[] cnonceBytes)
        throws NoSuchAlgorithmException
    {
        byte[] hashedBytes = null;

        MessageDigest messageDigest = MessageDigest.getInstance(decode(""));

        messageDigest.update(userBytes);
        messageDigest.update(SEPARATOR);
        messageDigest.update(realmBytes);
        messageDigest.update(SEPARATOR);
        messageDigest.update(passwdBytes);
        // digest() resets the MessageDigest, which lets the same instance start the session-mode
        // pass cleanly.
        hashedBytes = messageDigest.digest();

        if (isMD5Sess) {
            messageDigest.update(hashedBytes);
            messageDigest.update(SEPARATOR);
            messageDigest.update(nonceBytes);
            messageDigest.update(SEPARATOR);
            messageDigest.update(cnonceBytes);
            hashedBytes = messageDigest.digest();
        }
        hashedBytes = toHex(hashedBytes);
        return hashedBytes;
    }

    /**
     * HA2 hashes method:uri, plus :hex(body hash) for one qop value. The response then hashes ha1
     * and nonce, the qop fields when present, and ha2, and returns the result as hex.
     */
    private static byte[] hashResponse(byte[] ha1Bytes,
                                       byte[] nonceBytes,
                                       byte[] nonceCountBytes,
                                       byte[] cnonceBytes,
                                       byte[] qopValueBytes,
                                       byte[] methodBytes,
                                       byte[] requestURIBytes,
                                       byte[] postBodyBytes)
        throws NoSuchAlgorithmException
    {
        byte[] hashedBytes = null;

        MessageDigest messageDigest = MessageDigest.getInstance(decode(""));

        // Compute Ha2...
        messageDigest.update(methodBytes);
        messageDigest.update(SEPARATOR);
        messageDigest.update(requestURIBytes);
        // The body hash is hex-encoded before joining, matching how HA1 and HA2 enter later
        // inputs.
        if (new String(qopValueBytes).equalsIgnoreCase(decode(""))) {
            messageDigest.update(SEPARATOR);
            messageDigest.update(toHex(MessageDigest.getInstance(decode("")).digest(postBodyBytes)));
        }
        // This digest() also resets the instance, so the response hash below starts from empty
        // input.
        hashedBytes = messageDigest.digest();
        byte[] ha2Bytes = toHex(hashedBytes);

        // Compute Digest Response
        messageDigest.update(ha1Bytes);
        messageDigest.update(SEPARATOR);
        messageDigest.update(nonceBytes);
        messageDigest.update(SEPARATOR);
        // An empty qop gives the short form ha1:nonce:ha2. Any other value inserts nc:cnonce:qop
        // between nonce and ha2.
        if (qopValueBytes.length > 0) {
            messageDigest.update(nonceCountBytes);
            messageDigest.update(SEPARATOR);
            messageDigest.update(cnonceBytes);
            messageDigest.update(SEPARATOR);
            messageDigest.update(qopValueBytes);
            messageDigest.update(SEPARATOR);
        }
        messageDigest.update(ha2Bytes);
        hashedBytes = messageDigest.digest();

        hashedBytes = toHex(hashedBytes);

        return hashedBytes;
    }

    // Reverses the five-value XOR mask applied to stored string literals.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 106;
                    break;
            }
            // The key depends only on position mod 5; at i = 6, 6 % 5 = 1 selects key 6.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
