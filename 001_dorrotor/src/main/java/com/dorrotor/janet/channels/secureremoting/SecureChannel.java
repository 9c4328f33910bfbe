package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelBase;

public class SecureChannel extends ChannelBase {

    /*-----------------------------------------------------------------------
                             Supported algorithms
    -----------------------------------------------------------------------*/

    /* Symmetric Encryption Algorithm */

    public static final String DES = "des";
    public static final String TRIPLE_DES = "3des";
    public static final String RC2 = "rc2";
    public static final String RIJNDAEL = "rijndael";

    /*-----------------------------------------------------------------------
                                   Members
    -----------------------------------------------------------------------*/

    /**
     * The public key associated with the channel.
     */
    private String publicKeyXml = null;

    /**
     * The encrypted session key.
     */
    private String encryptedKey = null;

    /**
     * The length of the key.
     */
    private int keySize = 0;

    /**
     * The key object created from the public key.
     */
    private SecureSession remoteKey = null;

    /**
     * The session key.
     */
    private SecureSession2 sessionKey = null;

    /**
     * Constructor.
     */
    public SecureChannel(String name, String publicKey, boolean generated) throws RemoteException {
        super(name);
        this.publicKeyXml = publicKey;

        // check if JCE classes are available
        try {
            Class.forName("javax.crypto.Cipher");
            Class.forName("java.security.KeyPair");
            Class.forName("java.security.interfaces.RSAKey");
        } catch (ClassNotFoundException e) {
            throw new RemoteException("required Java Cryptography Extension (JCE) classes not found: " + e.getMessage());
        }

        // create the key object if requested
        if (generated == true) {
            this.remoteKey = new SecureSession(publicKey);
        }
    }

    /**
     * Returns the public key associated with the channel.
     */
    public String getPublicKeyXml() {
        return this.publicKeyXml;
    }

    /**
     * Returns the key object associated with the channel, or null if none was created.
     */
    public SecureSession getRemoteKey() {
        return this.remoteKey;
    }

    /**
     * Returns the session key, creating it from the encrypted key on first use.
     */
    public SecureSession2 getSessionKey() {
        int guardFlag = DecryptingInputStream.guardFlag;
        SecureSession2 sessionKey = this.sessionKey;

        if (guardFlag == 0) {
            if ((sessionKey == null) && (encryptedKey != null))
                this.sessionKey = SessionKeyFactory.fromEncryptedKey(encryptedKey);
            sessionKey = this.sessionKey;
        }
        return sessionKey;
    }

    /**
     * Sets the encrypted session key.
     */
    public void setEncryptedKey(String encryptedKey) throws RemoteException {
        this.encryptedKey = encryptedKey;

        // create the session information
        this.sessionKey = SessionKeyFactory.createSessionKey(encryptedKey, this.publicKeyXml);
    }

    public void encryptWithSessionKey(String serialize) {
        if ((DecryptingInputStream.guardFlag == 0) && (sessionKey == null))
            return;
        sessionKey.setRsaKey(serialize);
    }

    /**
     * Sets the key length.
     */
    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public int getKeySize() {
        return keySize;
    }
}
