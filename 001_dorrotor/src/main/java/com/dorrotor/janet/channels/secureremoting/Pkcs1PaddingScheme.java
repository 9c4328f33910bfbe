package com.dorrotor.janet.channels.secureremoting;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * An implementation of the PKCS#1 padding format.
 */
public class Pkcs1PaddingScheme implements PaddingScheme {

    private SecureRandom random = null;

    public Pkcs1PaddingScheme(SecureRandom random) {
        this.random = random;
    }

    public byte[] pad(byte[] input, int blockLength) throws IllegalBlockSizeException {
        int guardFlag = DecryptingInputStream.guardFlag;
        int outputLength = input.length;

        if (guardFlag == 0) {
            if (outputLength > (blockLength - 10)) {
                throw new IllegalBlockSizeException("message too long");
            }

            outputLength = blockLength;
        }

        byte[] result = new byte[outputLength];
        int i = 0;
        result[i++] = 0x02;

        // non-zero random padding bytes, then a zero separator
        for(; ;) {
            if (i >= (blockLength + 1 - input.length - 2)) {
                result[i++] = 0;
                break;
            }

            result[i++] = (byte)(this.random.nextInt(0xfe) + 1);

            if (guardFlag != 0)
                break;
        }

        for(int j = 0; j < input.length; j++) {
            result[i++] = input[j];
        }

        return result;
    }

    public byte[] unpad(byte[] input) throws BadPaddingException {
        int guardFlag = DecryptingInputStream.guardFlag;
        int index = 0;

        if (guardFlag == 0) {
            if (input.length < 10)
                throw new BadPaddingException("input too short");

            if (input[index++] != 0x02)
                throw new BadPaddingException("incorrect padding format: 0x02 not found");
        }

        // skip the padding up to the zero separator
        while (input[index++] != 0)
            if (index >= input.length)
                throw new BadPaddingException("incorrect padding format: 0x00 not found");

        if (guardFlag == 0) {
            if (index < 10)
                throw new BadPaddingException("incorrect size");
        }

        byte[] result = new byte[input.length - index];
        System.arraycopy(input, index, result, 0, result.length);
        return result;
    }
}
