package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.channels.ChannelReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class DecryptingInputStream extends FilterInputStream {

    private int bytesProcessed = 0;
    private int limit = 0;
    private byte[] outBuffer = null;
    private int outOffset = 0;
    private int outAvailable = 0;

    private ChannelReader filler = null;
    private Cipher cipher = null;

    private static final int BUFFER_SIZE = 1024;

    public static int guardFlag;

    public DecryptingInputStream(InputStream in, Cipher cipher) {
        super(in);
        filler = new ChannelReader(in);
        outBuffer = null;
        outOffset = 0;
        outAvailable = 0;
        this.cipher = cipher;
    }

    public InputStream getInputStream() {
        return in;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int read(byte[] input) throws IOException {
        return read(input, 0, input.length);
    }

    public int read(byte[] input, int offset, int length) throws IOException {
        int offsetOfOriginalBuffer = offset;
        boolean checkLimit = false;

        if (guardFlag == 0) {
            if (length > limit)
                length = limit;
        }
        int original = length;

        while (length > 0) {
            if (outAvailable > 0) {
                // we have something to copy
                int byteCount = (length > outAvailable) ? outAvailable : length;
                System.arraycopy(outBuffer, outOffset, input, offset, byteCount);

                offset += byteCount;
                length -= byteCount;

                // adjust the index and the available items
                outOffset += byteCount;
                outAvailable -= byteCount;
            }

            if ((checkLimit == true) & (outAvailable == 0))
                break;

            if (outAvailable == 0) {
                // check if the next read is going to be the last one
                int byteCount = BUFFER_SIZE;
                if (bytesProcessed + byteCount > limit) {
                    byteCount = limit - bytesProcessed;
                    checkLimit = true;
                }

                byte[] buffer = new byte[byteCount];
                // read the next buffer
                filler.readFully(buffer);

                try {
                    bytesProcessed += byteCount;

                    if (checkLimit == true)
                        outBuffer = this.cipher.doFinal(buffer);
                    else {
                        outBuffer = this.cipher.update(buffer);
                    }

                    outOffset = 0;
                    outAvailable = outBuffer.length;
                } catch (Exception e) {
                    throw new java.io.IOException(e.getMessage());
                }
            }
        }

        // returns the requested length, capped to the limit
        return original;
    }

    public int read() throws IOException {
        byte[] buffer = new byte[1];
        this.read(buffer);
        return buffer[0] & 0xff;
    }

    public void close() throws IOException {
        in.close();
    }

}
