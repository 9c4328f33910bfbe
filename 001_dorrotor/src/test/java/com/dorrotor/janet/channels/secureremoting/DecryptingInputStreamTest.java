package com.dorrotor.janet.channels.secureremoting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DecryptingInputStreamTest {
    /** A body of several blocks is read up to its limit only; the bytes after it stay unread. */
    @Test
    public void readsLongBodyUpToItsLimitAndBytesAsUnsigned() throws Exception {
        // Each cipher object keeps its own CBC chaining state, so encryption and decryption need
        // separate instances built from the same key and IV.
        SecretKey key = KeyGenerator.getInstance("DES").generateKey();
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher encrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        Cipher decrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
        decrypt.init(Cipher.DECRYPT_MODE, key, iv);

        // 3000 bytes span many DES blocks. 0xFF as a signed byte is -1, so read() must return 255
        // and not -1, which would look like end of stream.
        byte[] body = new byte[3000];
        Arrays.fill(body, (byte) 0xFF);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        EncryptingOutputStream out = new EncryptingOutputStream(wire, encrypt);
        out.write(body);
        out.flush();
        // The limit covers only the encrypted body. The "next" bytes written after it must stay in
        // the raw stream.
        int limit = wire.size();
        wire.write("next".getBytes());

        InputStream raw = new ByteArrayInputStream(wire.toByteArray());
        DecryptingInputStream in = new DecryptingInputStream(raw, decrypt);
        in.setLimit(limit);
        assertEquals(0xFF, in.read());
        byte[] rest = new byte[body.length - 1];
        new DataInputStream(in).readFully(rest);
        assertArrayEquals(Arrays.copyOf(body, rest.length), rest);
        // The decrypting stream read nothing past its limit, so exactly the trailing bytes remain.
        assertArrayEquals("next".getBytes(), raw.readAllBytes());
    }
}
