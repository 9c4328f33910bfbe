package com.dorrotor.janet.channels.secureremoting;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * The interface which all padding implementations must adhere to.
 */
public interface PaddingScheme {

    /**
     * Pads the input array to a block of blockLength bytes.
     */
    byte[] pad(byte[] input, int blockLength) throws IllegalBlockSizeException;

    /**
     * Extracts the message from the padded input. This method can implement a
     * check for data corruption.
     */
    byte[] unpad(byte[] input) throws BadPaddingException;
}
