package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64Codec;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

/**
 * An RSA public key read from an XML document with Modulus and Exponent elements.
 */
public class XmlRsaPublicKey implements RSAPublicKey {

    private BigInteger modulus = null;
    private BigInteger publicExponent = null;

    public XmlRsaPublicKey(String xmlKey) throws RemoteException {
        this.modulus = null;
        this.publicExponent = null;

        int modulusStartIndex = xmlKey.indexOf("<Modulus>");
        int modulusEndIndex = xmlKey.indexOf("</Modulus>", modulusStartIndex);
        int exponentStartIndex = xmlKey.indexOf("<Exponent>");
        int exponentEndIndex = xmlKey.indexOf("</Exponent>", exponentStartIndex);

        if ((modulusStartIndex < 0) || (modulusEndIndex < 0)
                || (exponentStartIndex < 0) || (exponentEndIndex < 0))
            throw new RemoteException("unable to parse RSA public key: incorrect format");

        String modulus = xmlKey.substring(modulusStartIndex + 9, modulusEndIndex);
        String exponent = xmlKey.substring(exponentStartIndex + 10, exponentEndIndex);

        byte[] modulusBytes = Base64Codec.decode(modulus);
        byte[] exponentBytes = Base64Codec.decode(exponent);
        this.modulus = new BigInteger(1, modulusBytes);
        this.publicExponent = new BigInteger(exponentBytes);
    }

    public BigInteger getModulus() {
        return this.modulus;
    }

    public BigInteger getPublicExponent() {
        return this.publicExponent;
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return null;
    }

    public byte[] getEncoded() {
        return null;
    }
}
