/*
 * Sets up an encrypted channel by receiving a DES or triple-DES key and IV encrypted to a fresh
 * RSA key pair, then wrapping streams with ciphers built from them. Two transports share one flow.
 * open writes the public key as a framed binary header on a raw stream and parses the reply from
 * the paired input stream. prepareConnection carries the same fields as HTTP request and response
 * headers, then opens a second connection for the payload. In both, the exchange runs only while
 * sharedKey is null, so an instance negotiates once and reuses its ciphers, and getInputStream and
 * getOutputStream hand out the cipher-wrapped streams.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64Codec;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ChannelReader;
import com.dorrotor.janet.channels.ChannelWriter;
import com.dorrotor.janet.channels.ProtocolConstants;
import com.dorrotor.janet.remoting.GuidGenerator;
import com.dorrotor.util.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * An SSL-like session between a client and a server: an RSA key pair is used
 * to receive a shared symmetric key and IV, which then encrypt the traffic.
 */

public class SecureSession {
    /**
     * The algorithm name is only checked later, in initCiphers, so an unsupported value such as
     * "AES" is accepted here and fails on the first open or prepareConnection.
     */
    public SecureSession(String algorithm) throws RemoteException {
        this.algorithm = algorithm;
        try {
            // The SHA1PRNG generator from the SUN provider is requested by name, and a missing
            // algorithm or provider surfaces as RemoteException rather than a checked security
            // exception. The same generator feeds RSA key generation, the padding object and both
            // cipher inits.
            this.random = SecureRandom.getInstance("SHA1PRNG", "SUN");
            if (this.random == null) throw new RemoteException("unable to get SecureRandom instance");
        }
        catch (NoSuchAlgorithmException e) {
            throw new RemoteException("unable to get SecureRandom instance: " + e.getMessage());
        }
        catch (NoSuchProviderException e) {
            throw new RemoteException("unable to get SecureRandom instance: " + e.getMessage());
        }
        // The ID is computed once per session and sent as sc_TransactionID in both the
        // key-exchange header and every later request header from prepareConnection.
        this.transactionId = new GuidGenerator().toString().replace('_', '-');
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Both streams are kept as rawOutput and rawInput before the exchange, because the key
     * exchange itself runs in clear text over them and the secure wrappers are later built on top
     * of the same streams.
     */
    public void open(ChannelConfig config, OutputStream output, InputStream input) throws IOException, RemoteException {
        ChannelWriter writer = new ChannelWriter(output);
        ChannelReader reader = new ChannelReader(input);
        this.rawOutput = output;
        this.rawInput = input;
        // The handshake runs only on the first open. Later calls reuse the stored key and ciphers
        // and just rewrap the new streams. The steps must run in this order: the key pair must
        // exist before its XML and private key are read, and initCiphers needs sharedKey and
        // sharedIV set by readSharedKey.
        if (this.sharedKey == null) {
            this.generateKeyPair(); //RSA key generation
            this.sendPublicKey(writer, config.getUrl().toString(), this.getPublicKeyXml());
            this.readSharedKey(reader, this.getPrivateKey());
            this.initCiphers();
        }
        // initCiphers returns without building ciphers when the key or IV is missing, so this
        // check is what turns that silent case into an error.
        if (this.encryptCipher != null && this.decryptCipher != null) {
            this.secureInput = new DecryptingInputStream(this.rawInput, this.decryptCipher);
            this.secureOutput = new EncryptingOutputStream(this.rawOutput, this.encryptCipher);
        }
        else {
            throw new RemoteException("unable to create secure streams: ciphers not available");
        }
    }

    /**
     * Replaces any earlier key pair. Callers reach it only while sharedKey is null, so in practice
     * it runs once per session.
     */
    private void generateKeyPair() throws RemoteException {
        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance("RSA");
        }
        catch (NoSuchAlgorithmException e) {
            throw new RemoteException("unable to get shared key: RSA keypair generator not available: " + e.getMessage());
        }
        generator.initialize(2047, this.random);
        this.keyPair = generator.generateKeyPair();
    }

    /**
     * BigInteger.toByteArray gives minimal big-endian two's-complement bytes, so a modulus whose
     * top bit is set gains a leading zero byte before Base64 encoding.
     */
    private String getPublicKeyXml() {
        StringBuffer xml = null;
        RSAPublicKey publicKey = (RSAPublicKey)this.keyPair.getPublic();
        xml = new StringBuffer();
        xml.append("<RSAKeyValue><Modulus>");
        xml.append(Base64Codec.encode(publicKey.getModulus().toByteArray()));
        xml.append("</Modulus><Exponent>");
        xml.append(Base64Codec.encode(publicKey.getPublicExponent().toByteArray()));
        xml.append("</Exponent></RSAKeyValue>");
        return xml.toString();
    }

    private RSAPrivateKey getPrivateKey() {
        return (RSAPrivateKey)this.keyPair.getPrivate();
    }

    /**
     * The frame is written in a fixed order: magic bytes, an int of 0, the frame tag and URL, then
     * three tagged fields (type "1", transaction ID, public key XML), each written as name, a byte
     * of 1 and value, and finally the end-of-header marker. One StringBuffer is cleared and
     * refilled for each string.
     */
    private void sendPublicKey(ChannelWriter writer, String url, String publicKeyXml) throws IOException {
        StringBuffer buffer = new StringBuffer();
        writer.writeBytes(ProtocolConstants.REQUEST_MAGIC);
        writer.writeInt(0);
        writer.writeBytes(ProtocolConstants.REQUEST_FRAME_TAG);
        buffer.append(url);
        writer.writeString(buffer);
        writer.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.delete(0, buffer.length());
        buffer.append("sc_TransactionType");
        writer.writeString(buffer);
        writer.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(String.valueOf(1));
        writer.writeString(buffer);
        writer.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.delete(0, buffer.length());
        buffer.append("sc_TransactionID");
        writer.writeString(buffer);
        writer.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(this.transactionId);
        writer.writeString(buffer);
        writer.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.delete(0, buffer.length());
        buffer.append("sc_PublicKey");
        writer.writeString(buffer);
        writer.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(publicKeyXml);
        writer.writeString(buffer);
        writer.writeBytes(ProtocolConstants.END_OF_HEADER);

        // The flush is required because readSharedKey blocks on the input stream next, and a
        // header left in the writer's buffer would leave both sides waiting.
        writer.flush();
        if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, "Sent public key for transaction " + this.transactionId);
            Log.log(Log.VERBOSE, Log.SECURITY, publicKeyXml);
        }
    }

    private void sendPublicKey(URLConnection connection, String url, String publicKeyXml) throws IOException {
        // The exchange carries no body, but it must go out as POST: the server answers GET with a page.
        if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).setRequestMethod("POST");
        // These become HTTP request headers on the caller's connection, so they must be set before
        // readSharedKey calls getHeaderField, which connects the URLConnection, after which
        // request properties can no longer be changed.
        connection.setRequestProperty("sc_TransactionType", String.valueOf(1));
        connection.setRequestProperty("sc_TransactionID", this.transactionId);
        connection.setRequestProperty("sc_PublicKey", publicKeyXml);
        connection.setRequestProperty("Content-Length", "0");

        if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, "Sent public key for transaction " + this.transactionId);
            Log.log(Log.VERBOSE, Log.SECURITY, publicKeyXml);
        }
    }

    /**
     * The reply layout mirrors the request: a 10-byte magic that must equal RESPONSE_MAGIC, an int
     * that is read and ignored, then three fields, each a 3-byte prefix, a name string, one char
     * and a value string. The fields must arrive in order as sc_TransactionType "2", sc_SharedKey
     * and sc_SharedIV. Anything else throws RemoteException naming the value read.
     */
    private void readSharedKey(ChannelReader reader, RSAPrivateKey privateKey) throws IOException, RemoteException {
        String name = null;
        String value = null;
        byte[] encryptedKey = null;
        byte[] encryptedIV = null;
        byte[] magic = new byte[10];
        byte[] fieldPrefix = new byte[3];
        reader.readFully(magic);
        if (!Arrays.equals(magic, ProtocolConstants.RESPONSE_MAGIC)) throw new RemoteException("Received invalid response header");
        reader.readInt();
        reader.readFully(fieldPrefix);
        name = reader.readString();
        reader.readChar();
        value = reader.readString();
        if (name != null && value != null && name.equals("sc_TransactionType") && value.equals("2")) {
            reader.readFully(fieldPrefix);
            name = reader.readString();
            reader.readChar();
            value = reader.readString();
            if (name != null && value != null && name.equals("sc_SharedKey")) {
                encryptedKey = Base64Codec.decode(value);
                reader.readFully(fieldPrefix);
                name = reader.readString();
                reader.readChar();
                value = reader.readString();
                if (name != null && value != null && name.equals("sc_SharedIV")) {
                    encryptedIV = Base64Codec.decode(value);
                    // Two chars after the last field are consumed and discarded so the reader
                    // stands past the header before the encrypted payload.
                    reader.readChar();
                    reader.readChar();
                    if (encryptedKey != null && encryptedIV != null) {
                        if (privateKey != null) {
                            // One padding object is shared by both decryptions. Key and IV are
                            // each decrypted with the session's own private key, so only the key
                            // pair made by generateKeyPair can recover them.
                            Pkcs1PaddingScheme padding = new Pkcs1PaddingScheme(this.random);
                            this.sharedKey = RsaCipher.decrypt(encryptedKey, privateKey, padding);
                            this.sharedIV = RsaCipher.decrypt(encryptedIV, privateKey, padding);
                            if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) Log.log(Log.VERBOSE, Log.SECURITY, "Received shared key/IV for transaction " + this.transactionId);
                        }
                        else {
                            throw new RemoteException("unable to decrypt shared key/IV: RSA private key missing");
                        }
                    }
                    else {
                        throw new RemoteException("unable to find shared key/IV in server response header");
                    }
                }
                else {
                    throw new RemoteException("Received invalid response header; sharedIV=" + value);
                }
            }
            else {
                throw new RemoteException("Received invalid response header; sharedKey=" + value);
            }
        }
        else {
            throw new RemoteException("Received invalid response header; secureTransactType=" + value);
        }
    }

    /**
     * Same checks as the stream version, but the values come from response headers by name, so
     * their order does not matter. A missing header yields null and the matching RemoteException.
     */
    private void readSharedKey(URLConnection connection, RSAPrivateKey privateKey) throws IOException, RemoteException {
        String transactionType = null;
        String headerValue = null;
        transactionType = connection.getHeaderField("sc_TransactionType");
        if (transactionType != null && transactionType.equals("2")) {
            headerValue = connection.getHeaderField("sc_SharedKey");
            if (headerValue != null) {
                byte[] encryptedKey = Base64Codec.decode(headerValue);
                headerValue = connection.getHeaderField("sc_SharedIV");
                if (headerValue != null) {
                    byte[] encryptedIV = Base64Codec.decode(headerValue);
                    if (encryptedKey != null && encryptedIV != null) {
                        if (privateKey != null) {
                            Pkcs1PaddingScheme padding = new Pkcs1PaddingScheme(this.random);
                            this.sharedKey = RsaCipher.decrypt(encryptedKey, privateKey, padding);
                            this.sharedIV = RsaCipher.decrypt(encryptedIV, privateKey, padding);
                            if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) Log.log(Log.VERBOSE, Log.SECURITY, "Received shared key/IV for transaction " + this.transactionId);
                        }
                        else {
                            throw new RemoteException("unable to decrypt shared key/IV: RSA private key missing");
                        }
                    }
                    else {
                        throw new RemoteException("unable to find shared key/IV in server response header");
                    }
                }
                else {
                    throw new RemoteException("Received invalid response header; sharedIV=" + headerValue);
                }
            }
            else {
                throw new RemoteException("Received invalid response header; sharedKey=" + headerValue);
            }
        }
        else {
            throw new RemoteException("Received invalid response header; secureTransactType=" + transactionType);
        }
    }

    /**
     * Matching is case-insensitive: "DES" and "des" give DES in CBC mode with PKCS5 padding,
     * "3des" gives DESede the same way, and any other name throws. If the exchange left the key or
     * IV unset, the method returns without building any cipher and leaves that to the caller's
     * check.
     */
    private void initCiphers() throws RemoteException {
        String transformation = null;
        String lowerAlgorithm = this.algorithm.toLowerCase();
        String keyAlgorithm = this.algorithm;
        if (this.sharedKey == null || this.sharedIV == null) {
            return;
        }
        KeySpec keySpec = null;
        try {
            boolean isDes = lowerAlgorithm.equals("des");
            if (isDes) {
                keyAlgorithm = "DES";
                transformation = "DES/CBC/PKCS5Padding";
                // DESKeySpec uses the first 8 key bytes and throws InvalidKeyException if fewer
                // are present. DESedeKeySpec below needs 24 bytes. Both cases become
                // RemoteException.
                keySpec = new DESKeySpec(this.sharedKey);
            }
            else {
                boolean isTripleDes = lowerAlgorithm.equals("3des");
                if (isTripleDes) {
                    keyAlgorithm = "DESede";
                    transformation = "DESede/CBC/PKCS5Padding";
                    keySpec = new DESedeKeySpec(this.sharedKey);
                }
                else {
                    throw new RemoteException("unsupported algorithm: " + this.algorithm);
                }
            }
        }
        catch (InvalidKeyException e) {
            throw new RemoteException(e.getMessage());
        }
        // Both ciphers use the same key and IV, so each direction starts its CBC chain from the
        // same IV.
        IvParameterSpec ivSpec = new IvParameterSpec(this.sharedIV);
        SecretKeyFactory keyFactory = null;
        SecretKey secretKey = null;
        try {
            keyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
            secretKey = keyFactory.generateSecret(keySpec);
            if (transformation != null) {
                this.encryptCipher = Cipher.getInstance(transformation);
            }
            else {
                this.encryptCipher = Cipher.getInstance(keyAlgorithm);
            }
            if (this.encryptCipher != null) {
                // Mode 1 is Cipher.ENCRYPT_MODE and mode 2 below is Cipher.DECRYPT_MODE. The
                // encrypt and decrypt ciphers are separate objects because a Cipher holds its
                // chaining state for a single direction.
                this.encryptCipher.init(1, secretKey, ivSpec, this.random);
                this.decryptCipher = Cipher.getInstance(transformation);
                if (this.decryptCipher != null) {
                    this.decryptCipher.init(2, secretKey, ivSpec, this.random);
                }
                else {
                    throw new RemoteException("unable to get cipher instance");
                }
            }
            else {
                throw new RemoteException("unable to get cipher instance");
            }
        }
        catch (NoSuchAlgorithmException e) {
            throw new RemoteException(e.getMessage());
        }
        catch (InvalidKeyException e) {
            throw new RemoteException(e.getMessage());
        }
        catch (InvalidAlgorithmParameterException e) {
            throw new RemoteException(e.getMessage());
        }
        catch (NoSuchPaddingException e) {
            throw new RemoteException(e.getMessage());
        }
        catch (InvalidKeySpecException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * The connection passed in is used only for the key exchange, and only when no shared key
     * exists yet. The request itself always goes on a fresh connection opened from the config URL,
     * marked as type "3" with the same transaction ID.
     */
    public URLConnection prepareConnection(ChannelConfig config, URLConnection connection) throws IOException, RemoteException {
        URL url = null;
        URLConnection requestConnection = null;
        if (this.sharedKey == null) {
            this.generateKeyPair(); //RSA key generation
            this.sendPublicKey(connection, config.getUrl().toString(), this.getPublicKeyXml());
            this.readSharedKey(connection, this.getPrivateKey());
            this.initCiphers();
        }
        url = config.getUrl();
        requestConnection = url.openConnection();
        // Output must be enabled so getOutputStream can hand the caller an encrypting stream over
        // this connection's body.
        requestConnection.setDoOutput(true);
        requestConnection.setRequestProperty("sc_TransactionType", "3");
        requestConnection.setRequestProperty("sc_TransactionID", this.transactionId);
        int payloadSize = config.getPayloadSize();
        // PKCS5 padding always adds 1 to 8 bytes, so an exact multiple of 8 grows by a whole
        // block. For example, a 16-byte payload gives (16 + 8) / 8 * 8 = 24, and a 13-byte payload
        // gives (13 + 7) / 8 * 8 = 16.
        int contentLength = payloadSize % 8;
        // encrypted length: padded up to the next full 8-byte block
        if (contentLength == 0) {
            contentLength = (payloadSize + 8) / 8 * 8;
        }
        else {
            contentLength = (payloadSize + 7) / 8 * 8;
        }
        requestConnection.setRequestProperty("Content-Length", String.valueOf(contentLength));
        // Storing the connection switches getInputStream and getOutputStream from the stream
        // streams to this HTTP connection's streams for the rest of the session.
        this.connection = requestConnection;
        return requestConnection;
    }

    public InputStream getInputStream() throws IOException {
        if (this.connection != null) {
            // A new decrypting wrapper is built on every call in the HTTP case, so callers should
            // take the stream once per request. With HttpURLConnection the output stream has to be
            // written before this is called, because reading the response ends the request body.
            this.secureInput = new DecryptingInputStream(this.connection.getInputStream(), this.decryptCipher);
        }
        if (this.secureInput != null) {
            return this.secureInput;
        }
        // Without an HTTP connection or a completed open, this returns the raw stream given to
        // open, or null if open was never called.
        return this.rawInput;
    }

    public OutputStream getOutputStream() throws IOException {
        if (this.connection != null) {
            // As with the input side, each call wraps the connection's output stream anew, using
            // the shared encrypt cipher.
            this.secureOutput = new EncryptingOutputStream(this.connection.getOutputStream(), this.encryptCipher);
        }
        if (this.secureOutput != null) {
            return this.secureOutput;
        }
        return this.rawOutput;
    }

    private SecureRandom random = null;
    private String transactionId = null;
    /**
     * sharedKey being null is the flag both open and prepareConnection use to decide whether a key
     * exchange is still needed.
     */
    private byte[] sharedKey = null;
    private byte[] sharedIV = null;
    private String algorithm = null;
    private KeyPair keyPair = null;
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    private DecryptingInputStream secureInput = null;
    private EncryptingOutputStream secureOutput = null;
    private InputStream rawInput = null;
    private OutputStream rawOutput = null;
    /**
     * Set only by prepareConnection. When non-null, it takes precedence over the stream-based
     * secure and raw streams.
     */
    private URLConnection connection = null;
}
