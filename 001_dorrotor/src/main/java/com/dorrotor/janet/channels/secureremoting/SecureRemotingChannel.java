/*
 * Sets up a per-channel symmetric session cipher pair and delivers its key and IV to a peer,
 * RSA-encrypted under a public key built from a secret string. The constructor picks the key and
 * cipher types from the algorithm name, generates the key and an 8-byte IV from one SecureRandom,
 * and initialises matching encrypt and decrypt ciphers. Callers must call setSecret before either
 * handshake method, and attachStreams before sendHandshake or before the stream getters return
 * non-null. Every public method except getLastUsed refreshes lastUsed.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ByteCodec;
import com.dorrotor.janet.channels.MessageWriter;
import com.dorrotor.janet.channels.ProtocolConstants;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.servlet.http.HttpServletResponse;

public class SecureRemotingChannel {
    /**
     * Shared source of randomness for key generation, the IV, cipher initialisation and the RSA
     * padding.
     */
    private SecureRandom random = null;
    /**
     * Encoded session key bytes, sent to the peer during the handshake.
     */
    private byte[] key = null;
    private byte[] iv = null;
    private String algorithm = null;
    /**
     * Text from which the RSA public key is built; handshakes fail while it is null.
     */
    private String secret = null;
    private Cipher encryptor = null;
    private Cipher decryptor = null;
    /**
     * Both wrapper streams stay null until attachStreams runs.
     */
    private DecryptInputStream decryptingStream = null;
    private EncryptOutputStream encryptingStream = null;

    private InputStream rawInput = null;
    private OutputStream rawOutput = null;
    /**
     * Time in milliseconds of the latest activity, exposed through getLastUsed.
     */
    private long lastUsed = 0;

    public SecureRemotingChannel(String algorithm) throws RemoteException {
        this.algorithm = algorithm;
        // Matching uses the lower-cased name, so it ignores case; each accepted branch replaces
        // both kType and cType, and any other name throws.
        String freakingHammer = algorithm.toLowerCase();
        String kType = algorithm;
        String cType = null;
        if(freakingHammer.equals(decodeString(""))) {
            kType = decodeString("");
            cType = decodeString("");
        }
        else if(freakingHammer.equals(decodeString(""))) {
            kType = decodeString("");
            cType = decodeString("");
        }
        else throw new RemoteException(decodeString("") + algorithm);

        try {
            // A named algorithm and provider are requested; both checked lookup failures are
            // rethrown as RemoteException carrying the original message.
            random = SecureRandom.getInstance(decodeString(""), decodeString(""));
            if(random == null) throw new RemoteException(decodeString(""));
        }
        catch(NoSuchAlgorithmException e) {
            throw new RemoteException(decodeString("") + e.getMessage());
        }
        catch(NoSuchProviderException e) {
            throw new RemoteException(decodeString("") + e.getMessage());
        }

        KeyGenerator kgen = null;
        try {
            kgen = KeyGenerator.getInstance(kType);
        }
        catch(NoSuchAlgorithmException e) {
            throw new RemoteException(decodeString("") + kType + decodeString("") + e.getMessage());
        }

        // No key size is passed, so the generator's default size for kType applies.
        kgen.init(random);
        SecretKey sessionKey = kgen.generateKey();
        key = sessionKey.getEncoded();

        // The IV length is fixed at 8 bytes; a cipher that rejects that length makes init throw
        // InvalidAlgorithmParameterException, rethrown below.
        iv = new byte[8];
        random.nextBytes(iv);

        try {
            encryptor = Cipher.getInstance(cType);
            if(encryptor == null) throw new RemoteException(decodeString("") + cType);
            decryptor = Cipher.getInstance(cType);
            if(decryptor == null) throw new RemoteException(decodeString("") + cType);

            IvParameterSpec ivParams = new IvParameterSpec(iv);
            // Both ciphers use the same key and IV, so one handshake gives the peer everything it
            // needs for both directions.
            encryptor.init(Cipher.ENCRYPT_MODE, sessionKey, ivParams, random);
            decryptor.init(Cipher.DECRYPT_MODE, sessionKey, ivParams, random);
        }
        catch(NoSuchAlgorithmException e) {
            throw new RemoteException(e.getMessage());
        }
        catch(InvalidKeyException e) {
            throw new RemoteException(e.getMessage());
        }
        catch(InvalidAlgorithmParameterException e) {
            throw new RemoteException(e.getMessage());
        }
        catch(NoSuchPaddingException e) {
            throw new RemoteException(e.getMessage());
        }

        lastUsed = System.currentTimeMillis();
    }

    public void setSecret(String secret) {
        this.secret = secret;
        lastUsed = System.currentTimeMillis();
    }

    public void attachStreams(OutputStream rawOutput, InputStream rawInput) throws RemoteException {
        this.rawOutput = rawOutput;
        this.rawInput = rawInput;

        if(encryptor == null || decryptor == null) {
            throw new RemoteException(decodeString(""));
        }

        // Wrappers are rebuilt on each call around the streams just supplied, reusing the two
        // ciphers set up in the constructor.
        decryptingStream = new DecryptInputStream(rawInput, decryptor);
        encryptingStream = new EncryptOutputStream(rawOutput, encryptor);

        lastUsed = System.currentTimeMillis();
    }

    public void sendHandshake() throws RemoteException, IOException {
        if(secret == null) {
            throw new RemoteException(decodeString(""));
        }

        // The key and the IV are RSA-encrypted separately under the same public key, then each is
        // turned into a string with ByteCodec.
        PkcsPadding padding = new PkcsPadding(random);
        EncodedRsaPublicKey pKey = new EncodedRsaPublicKey(secret);

        byte[] keyCipher = RsaCipher.encrypt(key, pKey, padding);
        byte[] ivCipher = RsaCipher.encrypt(iv, pKey, padding);
        String keyString = ByteCodec.encode(keyCipher);
        String ivString = ByteCodec.encode(ivCipher);

        // Checked only after the encryption work, so attachStreams must already have run.
        if(rawOutput == null) {
            throw new RemoteException(decodeString(""));
        }

        MessageWriter writer = new MessageWriter(rawOutput);
        writeHandshakeHeaders(writer, keyString, ivString);

        if(Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, decodeString(""));
        }
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Sends the same values as sendHandshake, but as HTTP response headers, so it needs no
     * attached streams.
     */
    public void sendHandshakeToResponse(HttpServletResponse response) throws RemoteException, IOException {
        if(secret == null) {
            throw new RemoteException(decodeString(""));
        }

        PkcsPadding padding = new PkcsPadding(random);
        EncodedRsaPublicKey pKey = new EncodedRsaPublicKey(secret);

        byte[] keyCipher = RsaCipher.encrypt(key, pKey, padding);
        byte[] ivCipher = RsaCipher.encrypt(iv, pKey, padding);
        String keyString = ByteCodec.encode(keyCipher);
        String ivString = ByteCodec.encode(ivCipher);

        setHandshakeHeaders(response, keyString, ivString);

        if(Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, decodeString(""));
        }
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Writes one header frame: HEADER_START and an int, then three name/value entries separated by
     * SECTION_MARK and closed by END_MARK; the values are "2", the encrypted key and the encrypted
     * IV.
     */
    private void writeHandshakeHeaders(MessageWriter writer, String keyString, String ivString) throws IOException {
        // One buffer is reused for every name and value, and it is cleared before each append.
        StringBuffer buffer = new StringBuffer();

        writer.write(ProtocolConstants.HEADER_START);
        writer.writeInt(0);
        writer.write(ProtocolConstants.SECTION_MARK);
        
        buffer.append(decodeString(""));
        writer.write(buffer);
        // The value 1 is written between each entry's name and its value.
        writer.write(1);
        buffer.delete(0, buffer.length());
        buffer.append(String.valueOf(2));
        writer.write(buffer);
        writer.write(ProtocolConstants.SECTION_MARK);

        buffer.delete(0, buffer.length());
        buffer.append(decodeString(""));
        writer.write(buffer);
        writer.write(1);
        buffer.delete(0, buffer.length());
        buffer.append(keyString);
        writer.write(buffer);
        writer.write(ProtocolConstants.SECTION_MARK);

        buffer.delete(0, buffer.length());
        buffer.append(decodeString(""));
        writer.write(buffer);
        writer.write(1);
        buffer.delete(0, buffer.length());
        buffer.append(ivString);
        writer.write(buffer);
        writer.write(ProtocolConstants.END_MARK);
        
        // Flushing makes the peer receive the handshake now, instead of whenever the writer's
        // buffer fills.
        writer.flush();
    }

    private void setHandshakeHeaders(HttpServletResponse response, String keyString, String ivString) {
        response.setHeader(decodeString(""), String.valueOf(2));
        response.setHeader(decodeString(""), keyString);
        response.setHeader(decodeString(""), ivString);

        // The handshake travels only in headers, so the body length is declared as zero.
        response.setContentLength(0);
    }

    /**
     * Returns null until attachStreams has been called.
     */
    public InputStream getInputStream() {
        lastUsed = System.currentTimeMillis();
        return decryptingStream;
    }

    public OutputStream getOutputStream() {
        lastUsed = System.currentTimeMillis();
        return encryptingStream;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    /**
     * XORs each character with tags[i % 5], so the table repeats every five characters; for
     * example index 6 uses tags[1], which is 45. XOR is its own inverse, so running the routine
     * twice returns the input.
     */
    private static String decodeString(String msg) {
        int[] tags = {55,45,43,70,41};
        char chars[] = msg.toCharArray();
        int len = chars.length;
        for(int i = 0; i < (len > 1 ? len : 1); i++) {
            chars[i] ^= tags[i % 5];
        }
        return new String(chars);
    }
}
