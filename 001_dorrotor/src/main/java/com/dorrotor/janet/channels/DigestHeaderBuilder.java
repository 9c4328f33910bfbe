package com.dorrotor.janet.channels;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds an HTTP Digest authorization header with MD5, keeping every hex digest as a byte array.
 */
public class DigestHeaderBuilder {
    /** Represents the length of a nonce. */
    private static final int NONCE_LENGTH = 16;

    /** Represents the length of a digest hexified. */
    private static final int DIGEST_HEX_LENGTH = 32;

    /** Separator between the digested fields. */
    private static final byte COLON = (byte)':';

    /** Builds a Digest authorization header answering the server's challenge. */
    public static String buildAuthorizationHeader(String httpMethod, String url, String header, String user, String password) {
        String result = null;

        //
        // The var entity is defaulted empty.
        //
        byte entity[] = "".getBytes();
        // The nonce count is fixed at 00000001, so each header claims first use of the server
        // nonce. A fresh cnonce is made on every call.
        byte nc[] = new byte[] { '0','0','0','0','0','0','0','1' };

        //
        // Initialize all the digest portions of the server-challenge.
        //
        byte realm[] = null;
        byte nonce[] = null;
        byte cnonce[] = generateCnonce();
        byte qop[] = null;
        String opaque = null;
        String algorithm = null;
        boolean sess = false;

        //
        // Parse the header. 
        // 
        Iterator<String> tokens =
            splitChallenge(header).iterator();
        // Tokens split on commas and spaces outside quotes, so a quoted value stays whole.
        // Each value drops its prefix and its last character, the closing quote:
        // nonce="abc" has length 11, and substring(7, 10) gives abc. Unknown tokens are skipped.
        while (tokens.hasNext()) {
            String token = tokens.next();
            if (token.startsWith("realm=\"")) {
                realm = token.substring(7, token.length()-1).getBytes();
                continue;
            }
            if (token.startsWith("qop=\"")) {
                String qopList = token.substring(5, token.length()-1);
                int comma = qopList.indexOf(',');
                qop = (comma >= 0 ? qopList.substring(0, comma) : qopList).trim().getBytes();
                continue;
            }
            if (token.startsWith("nonce=\"")) {
                nonce = token.substring(7, token.length()-1).getBytes();
                continue;
            }
            if (token.startsWith("algorithm=\"")) {
                algorithm = token.substring(11, token.length()-1);
                // Only md5-sess changes the computation. Any other algorithm value is answered as
                // MD5.
                if (algorithm.equalsIgnoreCase("md5-sess")) {
                    sess = true;
                }
                continue;
            }
            if (token.startsWith("opaque=\"")) {
                opaque = token.substring(8, token.length()-1);
                continue;
            }
        }

        //
        // Compute the correct digests.
        //
        try {
            //
            // A1 = unq(username-value) ":" unq(realm-value) ":" passwd
            //
            byte ha1[] = 
                computeHa1(sess, user.getBytes(), realm, password.getBytes(), nonce, cnonce);

            //
            // Compute the response.
            //
            byte responseDigest[] =
                computeResponse(
                    ha1,
                    nonce,
                    nc,
                    cnonce,
                    qop,
                    httpMethod.getBytes(),
                    url.getBytes(),
                    entity
                );

            //
            // Construct the result string.
            //
            result = "Digest username=\"" + user + "\", " +
                "realm=\"" + new String(realm) + "\", " +
                "qop=\"" + new String(qop) + "\", " +
                "algorithm=\"" + ((sess == true) ? "md5-sess":"MD5") + "\", " +
                "uri=\"" + url + "\", " +
                "nonce=\"" + new String(nonce) + "\", " +
                "nc=\"" + new String(nc) + "\", " +
                "cnonce=\"" + new String(cnonce) + "\", " +
                "response=\"" + new String(responseDigest) + "\"";
        
            //
            // Add the opaque if found before.
            //
            if (opaque != null)
                result += ", opaque=\"" + opaque + "\"";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null when the digest could not be built, for example when the challenge lacked realm,
        // nonce or qop. The exception is only printed.
        return result;
    }

    /** Splits the challenge on commas and spaces that are outside double quotes. */
    private static List<String> splitChallenge(String header) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (!quoted && (c == ',' || c == ' ')) {
                if (current.length() > 0) {
                    parts.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            parts.add(current.toString());
        }
        return parts;
    }

    /** Generates a client nonce as hex. */
    private static byte[] generateCnonce() {
        // 16 random bytes become a 32-character lowercase hex cnonce.
        SecureRandom random = new SecureRandom();
        byte nonceBuf[] = new byte[NONCE_LENGTH];
        random.nextBytes(nonceBuf);
        return toHex(nonceBuf);
    }

    /** Converts the first 16 bytes of the buffer to lowercase hex. */
    private static byte[] toHex(byte buf[]) {
        byte digBuf[] = new byte[DIGEST_HEX_LENGTH];
        // Always reads exactly 16 bytes, the length of an MD5 digest and of the cnonce, so a
        // shorter array throws. The mask undoes sign extension: byte 0xA7 (-89) >> 4 is -6, and &
        // 0xF gives 10, written as 'a', followed by '7'.
        for (int i = 0, j = 0; i < NONCE_LENGTH; i++, j += 2) {
            byte high = (byte)((buf[i] >> 4) & 0xF);
            if (high > 9) {
                digBuf[j] = (byte)(high + 'a' - 10);
            } else {
                digBuf[j] = (byte)(high + '0');
            }
            byte low = (byte)((buf[i]) & 0xF);
            if (low > 9) {
                digBuf[j+1] = (byte)(low + 'a' - 10);
            } else {
                digBuf[j+1] = (byte)(low + '0');
            }
        }
        return digBuf;
    }

    /** Computes H(A1) as hex, using the session variant for md5-sess. */
    private static byte[] computeHa1(
        boolean sess,
        byte username[],
        byte realm[],
        byte passwd[],
        byte nonce[],
        byte cnonce[])
            throws NoSuchAlgorithmException
    {
        byte ha1[] = null;
        MessageDigest mesgDig = MessageDigest.getInstance("MD5");
        mesgDig.update(username);
        mesgDig.update(COLON);
        mesgDig.update(realm);
        mesgDig.update(COLON);
        mesgDig.update(passwd);
        // digest() resets the instance, so it can be reused for the session pass.
        ha1 = mesgDig.digest();
        if (sess) {
            // For md5-sess, the raw 16-byte result of the first pass, not its hex form, is hashed
            // with the nonce and cnonce.
            mesgDig.update(ha1);
            mesgDig.update(COLON);
            mesgDig.update(nonce);
            mesgDig.update(COLON);
            mesgDig.update(cnonce);
            ha1 = mesgDig.digest();
        }

        //
        // Return as hex.
        //
        return toHex(ha1);
    }

    /** Computes the digest response value as hex. */
    private static byte[] computeResponse(
        byte ha1[],
        byte nonce[],
        byte nc[],
        byte cnonce[],
        byte qop[],
        byte httpMethod[],
        byte url[],
        byte entity[])
            throws NoSuchAlgorithmException 
    {
        MessageDigest mesgDig = null;
        byte ha2[] = null;

        //
        // A2 = Method ":" digest-uri-value ":" H(entity-body-value)
        //
        mesgDig = MessageDigest.getInstance("MD5");
        mesgDig.update(httpMethod);
        mesgDig.update(COLON);
        mesgDig.update(url);
        if (new String(qop).equalsIgnoreCase("auth-int")) {
            mesgDig.update(COLON);
            mesgDig.update(toHex(MessageDigest.getInstance("MD5").digest(entity)));
        }
        ha2 = mesgDig.digest();
        byte ha2Hexed[] = toHex(ha2);

        //
        // response-value = H(H(A1) ":" nonce-value ":" nc-value ":" cnonce-value ":" qop-value ":" H(A2))
        //
        mesgDig.update(ha1);
        mesgDig.update(COLON);
        mesgDig.update(nonce);
        mesgDig.update(COLON);
        // An empty qop value leaves nc, cnonce and qop out of the hash.
        if (qop.length > 0) {
            mesgDig.update(nc);
            mesgDig.update(COLON);
            mesgDig.update(cnonce);
            mesgDig.update(COLON);
            mesgDig.update(qop);
            mesgDig.update(COLON);
        }
        mesgDig.update(ha2Hexed);
        byte responseValue[] = mesgDig.digest();

        return toHex(responseValue);
    }
}
