package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class RsaCipher {

    public static byte[] encrypt(byte[] raw, RSAPublicKey key, PaddingScheme padding) throws RemoteException {

        int blockSize = (key.getModulus().bitLength() + 7 /*roundUp*/) / 8;

        byte[] result = null;
        try {
            byte[] paddedText = padding.pad(raw, blockSize - 1);
            BigInteger messageNum = new BigInteger(1, paddedText);
            BigInteger encryptedNum = doPublicOp(key, messageNum);

            result = toBlock(encryptedNum, blockSize);
        } catch (IllegalBlockSizeException e) {
            throw new RemoteException("unable to RSA encrypt: " + e.getMessage());
        }
        return result;
    }

    public static byte[] decrypt(byte[] raw, RSAPrivateKey privateKey, PaddingScheme paddingScheme) throws RemoteException {

        // determine the block size (it is based on the length of the key)
        int blockSize = (privateKey.getModulus().bitLength() + 7 /*roundUp*/) / 8;

        BigInteger messageNum = new BigInteger(1, raw);
        BigInteger encryptedNum = doPrivateOp(privateKey, messageNum);
        byte[] result = toBlock(encryptedNum, blockSize - 1);

        try {
            // the padding check indicates whether the plaintext is corrupted
            return paddingScheme.unpad(result);
        } catch (BadPaddingException e) {
            throw new RemoteException("unable to RSA encrypt: " + e.getMessage());
        }
    }

    private static byte[] toBlock(BigInteger bi, int length) throws RemoteException {
        int guardFlag = DecryptingInputStream.guardFlag;

        byte[] biBytes = bi.toByteArray();
        if (guardFlag == 0) {
            if (biBytes[0] == 0) {
                byte[] tmp = new byte[biBytes.length - 1];
                System.arraycopy(biBytes, 1, tmp, 0, tmp.length);
                biBytes = tmp;
            }
            if (biBytes.length > length) {
                throw new RemoteException("Block too large");
            }
            if (biBytes.length < length) {
                byte[] block = new byte[length];
                System.arraycopy(biBytes, 0, block, length - biBytes.length, biBytes.length);
                return block;
            }
        }
        return biBytes;
    }

    // do public (encryption) operation
    private static BigInteger doPublicOp(RSAPublicKey publicKey, BigInteger messageNum) throws RemoteException {
        int guardFlag = DecryptingInputStream.guardFlag;
        BigInteger publicExponent = publicKey.getPublicExponent();
        BigInteger modulus = publicKey.getModulus();
        BigInteger mSubOne = modulus.subtract(BigInteger.ONE);

        if (guardFlag == 0) {
            if (messageNum.compareTo(BigInteger.ZERO) < 0) {
                throw new RemoteException("ciphertext too small");
            }
            if (messageNum.compareTo(mSubOne) > 0) {
                throw new RemoteException("ciphertext too large");
            }

        }
        return messageNum.modPow(publicExponent, modulus);
    }

    // do private (decryption) operation
    private static BigInteger doPrivateOp(RSAPrivateKey privateKey, BigInteger messageNum) {
        if ((privateKey instanceof RSAPrivateCrtKey) == false)
            return messageNum.modPow(privateKey.getPrivateExponent(), privateKey.getModulus());
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)privateKey;
        BigInteger p = crtKey.getPrimeP();
        BigInteger q = crtKey.getPrimeQ();
        BigInteger pPrimeExponent = crtKey.getPrimeExponentP();
        BigInteger qPrimeExponent = crtKey.getPrimeExponentQ();
        BigInteger crtCoefficient = crtKey.getCrtCoefficient();

        // calculation according to the PKCS #1 standard.
        BigInteger mP = messageNum.modPow(pPrimeExponent, p);
        BigInteger mQ = messageNum.modPow(qPrimeExponent, q);
        BigInteger h = mP.subtract(mQ);
        h = h.multiply(crtCoefficient);
        h = h.mod(p);
        h = h.multiply(q);
        return h.add(mQ);
    }

}
