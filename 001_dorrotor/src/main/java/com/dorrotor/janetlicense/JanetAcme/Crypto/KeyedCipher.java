package com.dorrotor.janetlicense.JanetAcme.Crypto;

/**
 * The licence block cipher. This build holds no cipher and no key: it refuses, so no licence
 * decodes (see the README).
 */
public class KeyedCipher {
	/**
	 * The constructor itself throws, so no instance exists and the block methods are never
	 * reached.
	 */
	public KeyedCipher(String key) {
		throw ByteUtil.refuse();
	}

	public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
		throw ByteUtil.refuse();
	}

	public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
		throw ByteUtil.refuse();
	}
}
