package com.dorrotor.janet.channels.secureremoting;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class EncryptingOutputStream extends FilterOutputStream {

    private Cipher cipher = null;

    public EncryptingOutputStream(OutputStream out, Cipher cipher) {
        super(out);
        this.cipher = cipher;
    }
    public OutputStream getOutputStream() {
        return out;
    }

    public void write(int value) throws IOException {
        byte[] buffer = new byte[1];
        buffer[0] = (byte)value;
        buffer = this.cipher.update(buffer);
        if (buffer != null) {
            out.write(buffer);
        }
    }

    public void write(byte[] data) throws IOException {
        byte[] encrypted = null;
        encrypted = this.cipher.update(data);
        if (encrypted != null)
            out.write(encrypted);
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        byte[] encrypted = null;
        encrypted = cipher.update(data, offset, length);
        if (encrypted != null)
            out.write(encrypted);
    }

    public void flush() throws IOException {
        byte[] encrypted = null;
        try {
            encrypted = cipher.doFinal();
            if (encrypted != null)
                out.write(encrypted);
        }
        catch (IllegalBlockSizeException e) {
            throw new IOException("SecureOutputStream encryption error: " + e.getMessage());
        }
        catch (BadPaddingException e) {
            throw new IOException("SecureOutputStream encryption error: " + e.getMessage());
        }
        out.flush();
    }

    public void close() throws IOException {
        flush();
        out.close();
    }
}
