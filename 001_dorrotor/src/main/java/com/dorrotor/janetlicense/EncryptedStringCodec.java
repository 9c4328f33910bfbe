/*
 * Encrypts text by running an 8-byte block cipher over zero-padded bytes, and turns the result
 * into an encoded string. Decryption reverses this after dropping one wrapping character from each
 * end. Both directions share the KeyedCipher built from the constructor's key.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janetlicense.JanetAcme.Crypto.ByteUtil;
import com.dorrotor.janetlicense.JanetAcme.Crypto.KeyedCipher;

class EncryptedStringCodec {
	protected KeyedCipher cipher = null;

	protected EncryptedStringCodec(String argKey) {
		cipher = new KeyedCipher(argKey);
	}

	protected String encrypt(String argPlainText) {
		int len = argPlainText.length();
		int rem = len % 8;
		// pad to a whole number of 8-byte blocks
		if (rem > 0) {
			// Example: 13 characters give rem 5, so len becomes 16 and two blocks are encrypted.
			len += 8 - rem;
		}
		int blocks = len / 8;
		byte[] textIn = new byte[len];
		ByteUtil.clearBlock(textIn);
		byte[] textOut = new byte[len];
		ByteUtil.clearBlock(textOut);
		// Plaintext is staged in textOut, and each block is encrypted into textIn at the same
		// offset.
		ByteUtil.copyBlock(argPlainText.getBytes(), textOut);
		for (int i = 0; i < blocks; i++) {
			cipher.encryptBlock(textOut, i * 8, textIn, i * 8);
		}
		return ByteUtil.toEncodedString(textIn);
	}

	protected String decrypt(String argEncText) {
		byte[] textIn = ByteUtil.parseBytes(stripDelimiters(argEncText));
		int len = textIn.length;
		// Bytes past the last whole 8-byte block are not decrypted and stay zero in textOut.
		int blocks = len / 8;
		byte[] textOut = new byte[len];
		ByteUtil.clearBlock(textOut);
		for (int i = 0; i < blocks; i++) {
			cipher.decryptBlock(textIn, i * 8, textOut, i * 8);
		}
		return ByteUtil.toText(textOut);
	}

	private String stripDelimiters(String string) {
		// Drops the first and last characters, so the input must be at least two characters long
		// or substring throws.
		return string.substring(1,string.length() - 1);
	}
}
