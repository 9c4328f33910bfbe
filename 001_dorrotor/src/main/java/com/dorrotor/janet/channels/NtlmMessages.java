package com.dorrotor.janet.channels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds the NTLM type 1 and type 3 authentication messages as header values.
 */
public class NtlmMessages {

    public static String buildType1Message(String domain,String workstation) {
        // This creates a Type1 Message, which can be used to ask the server for a
        // Challenge. It contains the user's domain and hostname.

        int offset = 32;
        int domainOffset = offset + workstation.length();

        String msg = "";
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
            baos.write("NTLMSSP\u0000".getBytes());
            writeInt32(baos,0x00000001); //type 1
            writeInt32(baos,0x0000b207); //flags
            writeInt16(baos,domain.length()); //domain length
            writeInt16(baos,domain.length()); //domain length again
            writeInt32(baos,domainOffset); //domain offset
            writeInt16(baos,workstation.length()); //workstation length
            writeInt16(baos,workstation.length()); //workstation length again
            writeInt32(baos,offset); //workstation offset
            baos.write(workstation.getBytes()); //workstation
            baos.write(domain.getBytes()); //domain
        
            baos.flush();
            byte[] msgbytes = baos.toByteArray();
            System.out.println("type1msg:");
            hexDump(msgbytes);
            msg = "NTLM " + Base64Codec.encode(msgbytes);
            
            System.out.println("Robin's:");
            byte type1msg[] = Base64Codec.decode("TlRMTVNTUAABAAAAB5IAAAYABgAgAAAAAAAAAAAAAABET01BSU4AAAAAAAAAAN==");
            hexDump(type1msg);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
        
        System.out.println("type1msg = " + msg);
        return msg;
    }

    public static String buildType3Message(String domain, String user, String password, String workstation, String challenge) {
        byte[] blob = new byte[8];

        //extract challenge-string
        byte[] challengeBuf = Base64Codec.decode(challenge.substring(5));
        System.out.println("challengeBuf:");
        hexDump(challengeBuf);
        
        System.arraycopy(challengeBuf, 24, blob, 0, 8);

        // Compute the NT Response
        byte[] ntResponse = computeResponse(blob, ntlmHash(password));
        
        // The LanMan field carries the NT Response, so no LanMan hash of the password is sent
        byte[] lmResponse = ntResponse;

        int offset   = 0x40;
        int domainOffset   = offset;
        int userOffset   = domainOffset + (0x02*domain.length());
        int hostOffset = userOffset + (0x02*user.length()); 
        int lmResponseOffset  = hostOffset + (0x02*workstation.length());
        int ntResponseOffset  = lmResponseOffset + lmResponse.length;
        int sessionOffset  = ntResponseOffset + ntResponse.length; 
        
        String msg = "";
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
            baos.write("NTLMSSP\u0000".getBytes());
            writeInt32(baos,0x00000003); //type 3
            writeInt16(baos,lmResponse.length); //lmResponse length
            writeInt16(baos,lmResponse.length); //lmResponse length again
            writeInt32(baos,lmResponseOffset);
            writeInt16(baos,ntResponse.length); //ntResponse length
            writeInt16(baos,ntResponse.length); //ntResponse length again
            writeInt32(baos,ntResponseOffset);
            writeInt16(baos,domain.length()*2);
            writeInt16(baos,domain.length()*2);
            writeInt32(baos,domainOffset);
            writeInt16(baos,user.length()*2);
            writeInt16(baos,user.length()*2);
            writeInt32(baos,userOffset);
            writeInt16(baos,workstation.length()*2);
            writeInt16(baos,workstation.length()*2);
            writeInt32(baos,hostOffset);
            writeInt16(baos,0);  //length of session key
            writeInt16(baos,0);  //length of session key again
            writeInt32(baos,sessionOffset); //offset to the session key
            writeInt32(baos,0xa0808205); //flags
            
            writeUnicodeString(baos,domain); //domain name
            writeUnicodeString(baos,user); //user name
            writeUnicodeString(baos,workstation); //host name
            
            
            baos.write(lmResponse); //lmResponse
            baos.write(ntResponse);
        
            baos.flush();
            byte[] msgbytes = baos.toByteArray();
            System.out.println("type3msg:");
            hexDump(msgbytes);
            msg = "NTLM " + Base64Codec.encode(msgbytes);
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
 
        System.out.println("type3msg = " + msg);
        return msg;
    }

    
    private final static void writeInt32(OutputStream os, int value) 
        throws IOException
    {
        os.write((value >>> 0) & 0xFF);
        os.write((value >>> 8) & 0xFF);
        os.write((value >>> 16) & 0xFF);
        os.write((value >>> 24) & 0xFF);
    }
    
    private final static void writeInt16(OutputStream os, int value) 
        throws IOException
    {
        os.write((value >>> 0) & 0xFF);
        os.write((value >>> 8) & 0xFF);
    }
    
    private final static void writeUnicodeString(OutputStream os, String value)
        throws IOException
    {
        int l = value.length();
        for(int i = 0; i < l; ++i) {
            char c = value.charAt(i);
            
            os.write((c >>> 0) & 0xFF);
            os.write((c >>> 8) & 0xFF);
        }
    }
    
    private static byte[] computeResponse(byte[] challenge, byte[] passwordHash) {
        if (passwordHash == null) {
            return new byte[0];
        }
        byte[] keyBytes = new byte[21];
        System.arraycopy(passwordHash, 0, keyBytes, 0, passwordHash.length);

        byte[] responseKeyNT_A = desEncryptKeyPart(challenge, keyBytes, 0);
        byte[] responseKeyNT_B = desEncryptKeyPart(challenge, keyBytes, 7);
        byte[] responseKeyNT_C = desEncryptKeyPart(challenge, keyBytes, 14);

        byte[] computedResponse = new byte[24];
        System.arraycopy(responseKeyNT_A, 0, computedResponse, 0, responseKeyNT_A.length);
        System.arraycopy(responseKeyNT_B, 0, computedResponse, 8, responseKeyNT_A.length);
        System.arraycopy(responseKeyNT_C, 0, computedResponse, 16, responseKeyNT_A.length);

        return computedResponse;
    }

    private static byte[] desEncryptKeyPart(byte[] challenge, byte[] ntHash, int keyStartPos){
        // This is basically just a wrapper for DES encryption
        // Convert seven bytes of the password hash into a 64 bit DES key
        
        // Setup and Execute DESEncryptor
        int DES_KEY_LENGTH = 7;
        int DES_BUFFER_LENGTH = 8;

        int[] desKey = new int[32];
        byte []data = new byte[DES_BUFFER_LENGTH];
        byte []keyEvenParity = new byte[DES_BUFFER_LENGTH];
        int []keyBytes = new int[DES_KEY_LENGTH];
	    ByteArrayInputStream bais = new ByteArrayInputStream(ntHash, keyStartPos, DES_KEY_LENGTH);
	    for (int i = 0; i < DES_KEY_LENGTH; i++){
	    	keyBytes[i] = bais.read();
	    }
        
        keyEvenParity[0] = (byte)(keyBytes[0] >> 1);
        keyEvenParity[1] = (byte)(((keyBytes[0] & 0x01) << 6 & 0xFF) | (keyBytes[1] >> 2));
        keyEvenParity[2] = (byte)(((keyBytes[1] & 0x03) << 5 & 0xFF) | (keyBytes[2] >> 3));
        keyEvenParity[3] = (byte)(((keyBytes[2] & 0x07) << 4 & 0xFF) | (keyBytes[3] >> 4));
        keyEvenParity[4] = (byte)(((keyBytes[3] & 0x0F) << 3 & 0xFF) | (keyBytes[4] >> 5));
        keyEvenParity[5] = (byte)(((keyBytes[4] & 0x1F) << 2 & 0xFF) | (keyBytes[5] >> 6));
        keyEvenParity[6] = (byte)(((keyBytes[5] & 0x3F) << 1 & 0xFF) | (keyBytes[6] >> 7));
        keyEvenParity[7] = (byte)(keyBytes[6] & 0x7F);
        for (int i = 0; i < DES_BUFFER_LENGTH; i++){
        	keyEvenParity[i] = (byte)(keyEvenParity[i] << 1);
        }
        
        CipherUtil cipher = new CipherUtil(false);
        cipher.setKey(keyEvenParity, desKey);        
        cipher.process(challenge, data, desKey);
        return data;
    }

    /**
     * NT hash: MD4 of the password, each character taken as its low byte followed by a zero byte.
     */
     private static byte[] ntlmHash(String password) {
        byte[] bytes = new byte[password.length() * 2];
        for (int i = 0; i < password.length(); i++) {
            bytes[i * 2] = (byte) password.charAt(i);
            bytes[i * 2 + 1] = 0;
        }
        
        Md4Digest md4 = new Md4Digest();
        md4.reset();
        md4.update(bytes, bytes.length);
        
        return md4.finish();    
    }

    private static byte[] lmHash(String password) {
        byte[] oemPassword = new byte[14];
        int passwordLength = password.length() < 14 ? password.length() : 14;
        System.arraycopy(password.toUpperCase().getBytes(), 0, oemPassword, 0, passwordLength);
        
        byte[] magic = "KGS!@#$%".getBytes();

        byte[] lmHash = new byte[16];
        
        byte[] first = desEncryptKeyPart(magic, oemPassword, 0);
        System.arraycopy(first, 0, lmHash, 0, 8);
        
        byte[] second = desEncryptKeyPart(magic, oemPassword, 7);
        System.arraycopy(second, 0, lmHash, 8, 8);
        
        return lmHash;
    }    
    
    /**
     * pretty print the specified bytes as hex, 16 per line, followed by their printable characters
     */
    public static void hexDump(byte[] buf) {
    
        StringBuffer out = new StringBuffer();

        // map each byte into printable value
        for (int i = 0; i < buf.length; i++) {
            System.out.print(toHexByte(buf[i]) + " ");
            if (Character.isLetterOrDigit((char)buf[i]) == false)
                out.append('.');
            else
                out.append((char) buf[i]);
            if (((i + 1) == buf.length) && (((i + 1) % 16) != 0)) {
                for (int j = 0; j < (16 - (i + 1) % 16); j++) {
                    System.out.print("   ");
                }
            }
            if ((((i + 1) % 16) == 0) || ((i + 1) == buf.length)) {
                System.out.println(out.toString());
                out = new StringBuffer();
            }
        }
    }
    
    private static String toHexByte(byte b) {
        String v = Integer.toHexString((int) b & 0xFF);
        if (v.length() == 1)
            v = "0" + v;
        return v;
    }    

}
