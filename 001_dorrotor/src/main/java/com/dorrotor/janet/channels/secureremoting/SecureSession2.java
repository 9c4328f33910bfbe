/*
 * Creates a random DES or triple-DES key and 8-byte IV for one session, builds matching CBC
 * encrypt and decrypt ciphers from them, and hands both key and IV to the client RSA-encrypted,
 * either as a framed message on the socket or as HTTP response headers. The expected order is
 * constructor, then setRsaKey, then initStreams before sendKeys on the socket path;
 * sendKeysToResponse needs only setRsaKey. getInputStream and getOutputStream return null until
 * initStreams has run. Every public method except getLastUsed refreshes lastUsed, so callers can
 * age sessions out by that timestamp.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64Codec;
import com.dorrotor.janet.channels.ChannelWriter;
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

/**
 * 
 * Holds the state for a secure remoting session, performs all the necessary
 * initialization at construction, and provides clients with cipher streams. 
 */
public class SecureSession2
{
    /**
     * One generator feeds key generation, the IV, both cipher inits and the PKCS#1 padding used
     * when the key and IV are sent.
     */
    private SecureRandom random       = null;
    
    /**
     * Raw encoded key bytes, kept so sendKeys can RSA-encrypt them for the client.
     */
    private byte[]       sharedKey    = null;
    /**
     * Eight bytes because DES and DESede both use an 8-byte block, which is the IV length CBC mode
     * requires.
     */
    private byte[]       iv           = null;
    /**
     * Keeps the caller's original spelling, used only in the unsupported-algorithm message.
     */
    private String       algorithm    = null;
    
    /**
     * Null until setRsaKey; both send methods throw RemoteException while it is null.
     */
    private String       rsaKey       = null;
    
    /**
     * Both ciphers share one key and IV, so data encrypted here can be decrypted by a peer holding
     * the sharedKey and iv sent to it.
     */
    private Cipher       encryptCipher = null;
    private Cipher       decryptCipher = null;
    
    /**
     * Null until initStreams wraps the raw socket streams.
     */
    private DecryptingInputStream   inputStream  = null;
    private EncryptingOutputStream  outputStream = null;
    private InputStream             rawInput     = null;
    private OutputStream            rawOutput    = null;

    /**
     * Wall-clock milliseconds of the last call that touched this session.
     */
    private long                    lastUsed    = 0;
    
    /**
     * Creates the shared key, the IV and the ciphers for the given algorithm
     * ("des" or "3des").
     */
    public SecureSession2(String algorithm) throws RemoteException
    {
        // Saved before lowercasing so the error message shows exactly what the caller passed.
        this.algorithm = algorithm;
        String transformation = algorithm;
        String cipher = algorithm;
       
        // Matching is case-insensitive: "3DES" becomes "3des" and selects DESede with
        // DESede/CBC/PKCS5Padding.
        algorithm = algorithm.toLowerCase();

        if(algorithm.equals("des")) {
            cipher = "DES";
            transformation = "DES/CBC/PKCS5Padding";
        }
        else if(algorithm.equals("3des")) {
            cipher = "DESede";
            transformation = "DESede/CBC/PKCS5Padding";
        }
        else {
            // Any other name fails here, before any key material is created.
            throw new RemoteException("unsupported algorithm: " + this.algorithm);
        }
        
        KeyGenerator    keyGen = null;
        SecretKey       key    = null;
        
        try {
            // The SUN provider is named explicitly, so a runtime without it fails with
            // NoSuchProviderException, which is turned into a RemoteException.
            random = SecureRandom.getInstance("SHA1PRNG", "SUN");

            if(random == null) {
                throw new RemoteException("unable to get SecureRandom instance");
            }
        }
        catch (NoSuchAlgorithmException e) {
            throw new RemoteException("unable to get SecureRandom instance: " + e.getMessage());
        }
        catch (NoSuchProviderException e) {
            throw new RemoteException("unable to get SecureRandom instance: " + e.getMessage());
        }
        
        try {
            keyGen = KeyGenerator.getInstance(cipher);
        }
        catch (NoSuchAlgorithmException e) {
            throw new RemoteException("unable to get KeyGenerator instance for " + cipher + ": " + 
                    e.getMessage());
        }
        
        // Only the random source is given, so the generator's default key size applies; a DES key
        // encodes to 8 bytes and a DESede key to 24.
        keyGen.init(random);

        key = keyGen.generateKey();

        // These raw bytes are what sendKeys encrypts and sends to the client.
        sharedKey = key.getEncoded();
        iv        = new byte[8];
        
        random.nextBytes(iv);
       
        try {
            encryptCipher = Cipher.getInstance(transformation);
            
            if(encryptCipher != null) {
                decryptCipher = Cipher.getInstance(transformation);
            }
           
            if(decryptCipher == null) {
                throw new RemoteException("unable to get cipher instance for: " + transformation);
            }

            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            // Each cipher is initialised once with the same IV; the streams built in initStreams
            // reuse these same Cipher objects.
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec, random);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec, random);        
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

        // Initial timestamp, so a session that is created but never used still has an age.
        lastUsed = System.currentTimeMillis();
    } 
    
    /**
     * Stores the client's public RSA key.
     * 
     * @param keyStr The client's public RSA key
     */
    public void setRsaKey(String keyStr)
    {
        // The string is not parsed here; XmlRsaPublicKey parses it only when keys are sent.
        rsaKey   = keyStr;
        lastUsed = System.currentTimeMillis();
    }
    
    /**
     * Server side method
     * 
     * @param output The socket's output stream
     * @param input The socket's input stream
     * @throws RemoteException 
     */
    public void initStreams(OutputStream output, InputStream input) throws RemoteException
    {
        // rawOutput is also where sendKeys writes its unencrypted key message, which is why
        // sendKeys requires this call first.
        rawOutput = output;
        rawInput  = input;

        if((encryptCipher == null) || (decryptCipher == null)) {
            throw new RemoteException("unable to initialize SecureRemoting cipher-streams");
        }

        // Each call creates new wrappers around the given streams, but they share the two session
        // ciphers built in the constructor.
        inputStream  = new DecryptingInputStream(rawInput, decryptCipher);
        outputStream = new EncryptingOutputStream(rawOutput, encryptCipher);
        
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Sends this session's shared key and IV.  The key and IV are encrypted
     * using the client's public key.  Called by the server.
     * 
     * @throws RemoteException
     * @throws IOException
     */
    public void sendKeys() throws RemoteException, IOException
    {
        if(rsaKey == null) {
            throw new RemoteException("SecureRemoting not initialized: RSA key not found");
        }
        
        // A new padding scheme per call, drawing its random padding from the session generator.
        Pkcs1PaddingScheme scheme    = new Pkcs1PaddingScheme(random);
        XmlRsaPublicKey    publicKey = new XmlRsaPublicKey(rsaKey);

        // Key and IV are encrypted as two separate RSA blocks and then Base64-encoded so they can
        // travel as strings.
        byte[] encSharedKey = RsaCipher.encrypt(sharedKey, publicKey, scheme);
        byte[] encIv        = RsaCipher.encrypt(iv, publicKey, scheme);

        String key = Base64Codec.encode(encSharedKey);
        String iv  = Base64Codec.encode(encIv);

        if(rawOutput == null) {
            throw new RemoteException("SecureRemoting not initialized: output stream not found");
        }
        
        // Written to the raw stream rather than outputStream, because the client cannot decrypt
        // anything until it has this key and IV.
        writeKeyMessage(new ChannelWriter(rawOutput), key, iv);

        if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, "Sent shared key/IV");
        }
        
        lastUsed = System.currentTimeMillis();
    }
    
    /**
     * Sends this session's shared key and IV in a servlet response stream.  
     * The key and IV are encrypted using the client's public key.  
     * Called by the server.
     * 
     * @param response 
     * @throws RemoteException 
     * @throws IOException 
     */
    public void sendKeysToResponse(HttpServletResponse response) throws RemoteException, IOException
    {
        // Unlike sendKeys, this path needs no socket streams, only the RSA key.
        if(rsaKey == null) {
            throw new RemoteException("SecureRemoting not initialized: RSA key not found");
        }
        
        Pkcs1PaddingScheme scheme    = new Pkcs1PaddingScheme(random);
        XmlRsaPublicKey    publicKey = new XmlRsaPublicKey(rsaKey);
        
        byte[] encSharedKey = RsaCipher.encrypt(sharedKey, publicKey, scheme);
        byte[] encIv        = RsaCipher.encrypt(iv, publicKey, scheme);

        String key = Base64Codec.encode(encSharedKey);
        String iv  = Base64Codec.encode(encIv);
        
        writeKeyHeaders(response, key, iv);

        if (Log.isEnabled(Log.VERBOSE, Log.SECURITY)) {
            Log.log(Log.VERBOSE, Log.SECURITY, "Sent shared key/IV");
        }
        
        lastUsed = System.currentTimeMillis();
    }
    
    /**
     * Write the key message to the output stream
     * 
     * @param output
     * @param key
     * @param iv
     * @throws IOException
     */
    private void writeKeyMessage(ChannelWriter output, String key, String iv)
            throws IOException
    {
        // One buffer is reused for every string and cleared before each new value.
        StringBuffer buffer = new StringBuffer();

        // Layout: RESPONSE_MAGIC, an int 0, then three fields each written as SECURE_FIELD_TAG,
        // name, byte 1, value, and finally END_OF_HEADER.
        output.writeBytes(ProtocolConstants.RESPONSE_MAGIC);
        output.writeInt(0);

        output.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.append("sc_TransactionType");
        output.writeString(buffer);
        output.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(String.valueOf(2));
        output.writeString(buffer);

        output.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.delete(0, buffer.length());
        buffer.append("sc_SharedKey");
        output.writeString(buffer);
        output.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(key);
        output.writeString(buffer);

        output.writeBytes(ProtocolConstants.SECURE_FIELD_TAG);
        buffer.delete(0, buffer.length());
        buffer.append("sc_SharedIV");
        output.writeString(buffer);
        output.writeByte(1);
        buffer.delete(0, buffer.length());
        buffer.append(iv);
        output.writeString(buffer);
        
        output.writeBytes(ProtocolConstants.END_OF_HEADER);
        // Flushed so the key message reaches the client before any encrypted traffic that follows.
        output.flush();
    }
    
    /**
     * Write the key message to a servlet response
     * 
     * @param response
     * @param key
     * @param iv
     */
    private void writeKeyHeaders(HttpServletResponse response, String key, String iv)
    {        
        // Same three names and values as the socket message; content length 0 because the response
        // has no body.
        response.setHeader("sc_TransactionType", String.valueOf(2));
        response.setHeader("sc_SharedKey", key);
        response.setHeader("sc_SharedIV", iv);
        response.setContentLength(0);
    }
    
    /**
     * @return The decrypting input stream for this session.
     */
    public InputStream getInputStream()
    {
        // Fetching a stream counts as use and refreshes the timestamp.
        lastUsed = System.currentTimeMillis();
        return inputStream;
    }
    
    /**
     * @return The encrypting output stream for this session.
     */
    public OutputStream getOutputStream()
    {
        lastUsed = System.currentTimeMillis();
        return outputStream;
    }
    
    /**
     * @return The time when this session was last used.
     */
    public long getLastUsed()
    {
        // Reading the timestamp does not itself refresh it.
        return lastUsed;
    }
}
